/*
 * Wraps one premet file as either an XML-style or ODL-style parse, chosen from the MCF name. It
 * routes name, validity and text queries to whichever one was built.
 */
package Data;

import SeldeTo.LoggerServiceImpl;

import VelteTia.InvalidDataException;

public class PreMetData
{
	private static LoggerServiceImpl logger = LoggerServiceImpl.getInstance();

	private PreMetDataXML m_XML = null;
	private PreMetDataODL m_ODL = null;

	public PreMetDataXML GetXML() {
		return m_XML;
	}
	public PreMetDataODL GetODL() {
		return m_ODL;
	}
	public String GetDataFileName() {
		return m_ODL == null ? m_XML.GetDataFileName() : m_ODL.GetDataFileName();
	}
	/**
	 * Only the ODL form tracks invalid container blocks, so the XML form always reports valid.
	 */
	public boolean IsValid() {
		return m_ODL == null ? true : m_ODL.IsValid();
	}

	public PreMetData() {}

	@Override
	public String toString()
	{
		return m_ODL == null ? m_XML.toString() : m_ODL.toString();
	}

	public PreMetData(String file, ValidsData valids, String mcf) throws InvalidDataException
	{
		// An MCF name ending in "XMCF" selects the XML form, which ignores valids.
		if (mcf.endsWith("XMCF")) {
			m_XML = new PreMetDataXML(file);
		}
		else {
			m_ODL = new PreMetDataODL(file, valids);
		}
	}
}
