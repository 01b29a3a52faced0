/*
 * Builds a temporary run folder for the driver tests. The constructor creates seven subfolders,
 * copies in the example premet, spatial, data, MCF and valids files, and writes example.push
 * naming those folders plus known_hosts and id_rsa paths that the constructor itself does not
 * create. Config writes a config naming the same folders, and Run calls the driver's main with
 * UTILITY_HOME set to home while capturing what it prints. Between runs, tests edit files through
 * Read and Write, as PushTest does with the push file.
 */
package EvleRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A temporary run folder for the driver tests: the example inputs copied in, config and push
 * files naming its folders, and UTILITY_HOME pointed at its home folder.
 */
final class Workspace
{
    /**
     * Root of the run folder; every name passed to the helpers resolves against it.
     */
    final Path m_dir;

    Workspace(Path dir) throws IOException
    {
        m_dir = dir;
        for (String folder : new String[] {"premet", "spatial", "data", "met", "pdr", "home", "polling"}) {
            Files.createDirectories(dir.resolve(folder));
        }
        Copy("examples/odl/premet/GRAN1.h5.premet", "premet");
        Copy("examples/odl/spatial/GRAN1.h5.spatial", "spatial");
        Copy("examples/odl/data/GRAN1.h5", "data");
        // An empty folder name resolves to m_dir itself, so the MCF and valids files sit at the
        // root, where Config names them.
        Copy("examples/odl/EXAMPLE_L2#001.MCF", "");
        Copy("examples/odl/example.valids", "");
        // The push file holds only placeholder credentials; the known_hosts and id_rsa paths are
        // the ones PushTest fills in.
        Write("example.push", "User_ID=evlerio\nPassword=unused\nPush_Host=127.0.0.1\nData_Dir=" + Folder("data")
                + "\nPDR_Dir=" + Folder("pdr") + "\nPolling_Dir=" + Folder("polling") + "\nNodeName=TEST_NODE\n"
                + "Known_Hosts=" + m_dir.resolve("known_hosts") + "\nPrivateKeyFile=" + m_dir.resolve("id_rsa") + "\n");
    }

    String Folder(String name)
    {
        // The trailing slash is part of every folder value, and PushTest builds its replace
        // strings with this method, so they must match exactly.
        return m_dir.resolve(name) + "/";
    }

    Path Copy(String example, String folder) throws IOException
    {
        Path source = Paths.get(example);
        // Files.copy without options throws if the target exists, so a folder can be set up only
        // once.
        return Files.copy(source, m_dir.resolve(folder).resolve(source.getFileName().toString()));
    }

    Path Write(String name, String text) throws IOException
    {
        return Files.writeString(m_dir.resolve(name), text);
    }

    String Read(String name) throws IOException
    {
        return Files.readString(m_dir.resolve(name));
    }

    boolean Exists(String name)
    {
        return Files.exists(m_dir.resolve(name));
    }

    /** Writes a config naming this folder's inputs; extra lines come last, so their keys win. */
    String Config(String name, String... extra) throws IOException
    {
        // SideLength 2000 and MaxCellCount 10000 are the same grid settings
        // PolygonTessellationProcessingTest passes to Grid.
        StringBuilder text = new StringBuilder("PreMet_Dir=" + Folder("premet") + "\nSpatial_Dir=" + Folder("spatial")
                + "\nMET_Dir=" + Folder("met") + "\nPDR_Dir=" + Folder("pdr") + "\nData_Dir=" + Folder("data")
                + "\nData_Ext=.h5\nMCF_File=" + m_dir.resolve("EXAMPLE_L2#001.MCF") + "\nValids_File=" + m_dir.resolve("example.valids")
                + "\nPush_File=" + m_dir.resolve("example.push") + "\nSideLength=2000\nMaxCellCount=10000\n");
        for (String line : extra) {
            text.append(line).append('\n');
        }
        // Returns the config's path as text, ready to follow "-config".
        return Write(name, text.toString()).toString();
    }

    /** Runs the driver with UTILITY_HOME set to the home folder and returns what it printed. */
    String Run(String... args)
    {
        System.setProperty("UTILITY_HOME", m_dir.resolve("home").toString());
        // The real stdout is kept and restored in the finally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            EvleRioDriver.main(args);
        } finally {
            System.setOut(out);
        }
        // The captured text is echoed to the real stdout so it still shows in the test output as
        // well as being returned.
        out.print(printed);
        return printed.toString();
    }
}
