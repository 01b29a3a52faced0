/*
 * Fills an XML metadata template for one granule and writes the result as a .met file. The
 * constructor gathers what is needed up front: the template path, the output path, the premet key
 * and value map, the polygon rings, and a map of builder values taken from the config and the
 * granule. buildMetadata then runs four steps in order. It parses the template, writes premet
 * values to the paths their keys name, fills still-empty elements that share a builder key's name,
 * and expands each GPolygon element into GRing children before serializing the document. A
 * template that cannot be read, or an output that cannot be written, is logged and ends in
 * InvalidDataException.
 */
package SeldeTo;

import GarreTor.AWSFile;

import Data.ConfigData;

import VelteTia.InvalidDataException;

import ObnoLin.PolygonTessellation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes an XML .met from the XMCF template: premet values go to the elements their keys name,
 * the builder's own values fill empty elements of the same names, and every GPolygon element gets
 * one GRing per ring of the polygon. Element names are compared without their namespace prefix.
 */
public class IceBridgeXMLMetadataBuilder
{
    private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();

    private final String m_mcfFileName;
    private final String m_metadataFile;
    private final Map<String, String> m_premetMap;
    /**
     * Maps a local element name to its text. An element is filled from here only while its text is
     * blank, so a premet value already written to the same element wins.
     */
    private final HashMap<String, String> m_builderValues = new HashMap<>();
    private final ArrayList<Spatial> m_listOfSpatials;

    public IceBridgeXMLMetadataBuilder(ConfigData config, GranuleData granuleData, Granule g, PolygonTessellation pgObject, String version)
    {
        String dataFileName = g.getPreMet().GetDataFileName();
        m_mcfFileName = granuleData.getMCFFile();
        // The output path is the metadata folder joined directly to the data file's base name plus
        // ".met". For example, a/b/GRAN1.h5 with folder met/ gives met/GRAN1.h5.met, so the folder
        // needs its trailing separator. A name with no separator gives -1 from lastIndexOf, and
        // the whole name is kept.
        m_metadataFile = granuleData.getMetaDirectory() + dataFileName.substring(dataFileName.lastIndexOf(File.separator) + 1) + ".met";
        m_premetMap = g.getPreMet().GetXML().GetPremetMap();
        m_listOfSpatials = pgObject.getPolygon();

        m_builderValues.put(IceBridgeOBJ.SHORTNAME, config.GetShortName());
        m_builderValues.put(IceBridgeOBJ.VERSIONID, config.GetVersionID());
        // A null or blank campaign adds no entry, so a CampaignShortName element in the template
        // keeps its own content.
        if (granuleData.getCampaignSName() != null && !granuleData.getCampaignSName().trim().isEmpty()) {
            m_builderValues.put(IceBridgeOBJ.CAMPAIGNSHORTNAME, granuleData.getCampaignSName());
        }
        m_builderValues.put(IceBridgeOBJ.LOCALGRANULEID, dataFileName);
        m_builderValues.put("SIPSEvleRioVersion", version);
    }

    public String buildMetadata() throws InvalidDataException
    {
        logger.log("IceBridgeXMLMetadataBuilder.buildMetadata Open XMCF file " + m_mcfFileName);
        Document doc;
        try (InputStream in = new AWSFile(m_mcfFileName).getInputStream()) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            String msg = "Could not read XMCF file: " + m_mcfFileName + ", caught exception " + e;
            logger.log(msg);
            throw new InvalidDataException(msg);
        }
        Element root = doc.getDocumentElement();

        // Only what the template declares is written; a key with no element is left out.
        for (Map.Entry<String, String> entry : m_premetMap.entrySet()) {
            Element target = root;
            // A key is a slash-separated path of local names below the root. For example, "A/B"
            // selects the first child named B of the first child named A. Once a step finds
            // nothing, target stays null for every later step.
            for (String name : entry.getKey().split("/")) {
                target = (target == null) ? null : FindChild(target, name);
            }
            if (target != null) {
                target.setTextContent(entry.getValue());
            } else {
                logger.log("Premet key not declared in " + m_mcfFileName + ", left out: " + entry.getKey());
            }
        }

        // The list is live, so it is copied before GRing children are added.
        NodeList nodes = root.getElementsByTagName("*");
        ArrayList<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        for (Element e : elements) {
            String name = LocalName(e);
            // Builder values go only into elements whose whole text content is blank, so template
            // text and premet values written above are never overwritten.
            if (m_builderValues.containsKey(name) && e.getTextContent().trim().isEmpty()) {
                e.setTextContent(m_builderValues.get(name));
            } else if (name.equals("GPolygon")) {
                GPolygon(doc, e);
            }
        }

        AWSFile metFile = new AWSFile(m_metadataFile);
        try {
            BufferedWriter writer = metFile.openWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
            // The writer is closed first, so that on a bucket close() uploads the whole file.
            writer.close();
            metFile.close();
        } catch (Exception e) {
            String msg = "Could not write metadata file: " + m_metadataFile + ", caught exception " + e;
            logger.log(msg);
            throw new InvalidDataException(msg);
        }
        logger.log("IceBridgeXMLMetadataBuilder.buildMetadata successfully generated metadata file: " + m_metadataFile);
        // Returns the same path that was computed in the constructor, now holding the written
        // file.
        return m_metadataFile;
    }

    // The first ring is the outer boundary ("N"); each later ring is an exclusion ring ("Y").
    private void GPolygon(Document doc, Element gpolygon)
    {
        // Keeps the namespace prefix including its colon, for example "gmd:" from gmd:GPolygon.
        // For an unprefixed name, indexOf gives -1, the prefix is empty, and the new elements
        // match the parent's style.
        String prefix = gpolygon.getTagName().substring(0, gpolygon.getTagName().indexOf(':') + 1);
        int count = 0;
        for (Spatial spatial : m_listOfSpatials) {
            count++;
            Element ring = doc.createElement(prefix + "GRing");
            gpolygon.appendChild(ring);
            AddChild(doc, ring, prefix + IceBridgeOBJ.EXCLUSIONGRINGFLAG, (count > 1) ? "Y" : "N");
            AddChild(doc, ring, prefix + IceBridgeOBJ.GRINGPOINTLONGITUDE, spatial.getLongitude());
            AddChild(doc, ring, prefix + IceBridgeOBJ.GRINGPOINTLATITUDE, spatial.getLatitude());
            AddChild(doc, ring, prefix + IceBridgeOBJ.GRINGPOINTSEQUENCENO, spatial.getSeqNums());
        }
    }

    private static void AddChild(Document doc, Element parent, String name, String value)
    {
        Element child = doc.createElement(name);
        child.setTextContent(value);
        parent.appendChild(child);
    }

    private static Element FindChild(Element parent, String name)
    {
        // Only direct children are searched and the first match wins, so a premet key must name
        // every level from the root down.
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && LocalName((Element) n).equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String LocalName(Element e)
    {
        // Returns the text after the first colon; a name with no colon is returned whole.
        return e.getTagName().substring(e.getTagName().indexOf(':') + 1);
    }
}
