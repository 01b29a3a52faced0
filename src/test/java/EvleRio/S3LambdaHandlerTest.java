/*
 * Exercises the Lambda entry point and the S3-backed AWSFile against S3Proxy, an S3 API server on
 * a free localhost port, backed by the jclouds in-memory "transient" store. startS3 runs once for
 * the class: it starts the proxy, publishes its endpoint and credentials as system properties,
 * builds the shared client through AWSFile.BuildS3Client and creates the bucket. One test uploads
 * the example inputs and fires a synthetic S3 event at the handler, then reads the met, PDR and
 * pgf outputs back from the bucket. The others check append and rename on bucket objects,
 * initialization from only aws.region, and small objects read as files carrying size and checksum.
 * stopS3 clears the shared bucket and the endpoint so later test classes work on local files.
 */
package EvleRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GarreTor.AWSFile;

import FileTypes.ScienceFile;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.event.S3EventNotification;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Lambda entry and the bucket mode against S3Proxy, an S3 API server, with an in-memory store.
 */
class S3LambdaHandlerTest
{
    private static final String BUCKET = "evlerio";
    private static S3Proxy m_proxy;
    /**
     * Client built once in startS3 and used by every test to seed the bucket and to read results
     * back.
     */
    private static AmazonS3 m_s3;

    @BeforeAll
    static void startS3() throws Exception
    {
        BlobStoreContext context = ContextBuilder.newBuilder("transient").credentials("identity", "credential").build(BlobStoreContext.class);
        // Port 0 lets the server pick any free port; getPort reads the real one once it has
        // started.
        m_proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0")).build();
        m_proxy.start();
        // The loop waits until Jetty reports STARTED, so the port read on the next line is the
        // bound one.
        while (!m_proxy.getState().equals(AbstractLifeCycle.STARTED)) {
            Thread.sleep(10);
        }
        // aws.accessKeyId and aws.secretKey are the AWS SDK's system-property credential names,
        // set to the identity and credential the store was built with.
        System.setProperty("S3_ENDPOINT", "http://127.0.0.1:" + m_proxy.getPort());
        System.setProperty("aws.accessKeyId", "identity");
        System.setProperty("aws.secretKey", "credential");
        m_s3 = AWSFile.BuildS3Client("us-east-1");
        m_s3.createBucket(BUCKET);
    }

    @AfterAll
    static void stopS3() throws Exception
    {
        // The shared bucket is static: the other tests stay local
        AWSFile.setSharedBucket("");
        System.clearProperty("S3_ENDPOINT");
        m_proxy.stop();
    }

    @Test
    void handlerLeavesMetAndPdrInTheBucket() throws Exception
    {
        // Every regular file under examples/odl is uploaded with its relative path as the key, so
        // bucket keys mirror the local example layout; try-with-resources closes the directory
        // handles that Files.walk holds.
        try (Stream<Path> files = Files.walk(Paths.get("examples/odl"))) {
            files.filter(Files::isRegularFile).forEach(f -> m_s3.putObject(BUCKET, f.toString(), f.toFile()));
        }
        m_s3.putObject(BUCKET, "CFG/primary.cfg", new File("examples/odl/example.cfg"));
        // A BRFLAG with no value is no flag
        m_s3.putObject(BUCKET, "examples/odl/premet/GRAN1.h5.premet", "BRFLAG=\n" + Files.readString(Paths.get("examples/odl/premet/GRAN1.h5.premet")));
        // Empty objects whose keys end in "/" are the folder entries for the premet input and for
        // the met and pdr outputs.
        for (String folder : new String[] {"examples/odl/premet/", "examples/out/met/", "examples/out/pdr/"}) {
            m_s3.putObject(BUCKET, folder, "");
        }

        // One record naming the region, the bucket and the uploaded premet key; the handler gets a
        // null Context and must return "-Lambda".
        String event = "{\"Records\":[{\"awsRegion\":\"us-east-1\",\"s3\":{\"bucket\":{\"name\":\"" + BUCKET
                + "\"},\"object\":{\"key\":\"examples/odl/premet/GRAN1.h5.premet\"}}}]}";
        assertEquals("-Lambda", new S3LambdaHandler().lambdaHandler(S3EventNotification.parseJson(event), null));

        assertTrue(m_s3.getObjectAsString(BUCKET, "examples/out/met/GRAN1.h5.met").contains("OBJECT = GRingPointLongitude"));
        String pdr = m_s3.getObjectAsString(BUCKET, "examples/out/pdr/GRAN1.h5.PDR");
        // The PDR checksum must equal the MD5 of the local data file; the PDR text is the failure
        // message.
        assertTrue(pdr.contains("FILE_CKSUM_VALUE = " + EvleRioDriverTest.Md5(Paths.get("examples/odl/data/GRAN1.h5")) + ";"), pdr);
        // The log folder's prefix is not fixed here, so every key is searched for one ending in
        // logs/EXAMPLE_L2.pgf, with "none" when nothing matches.
        String pgf = m_s3.listObjects(BUCKET).getObjectSummaries().stream().map(s -> s.getKey()).filter(k -> k.endsWith("logs/EXAMPLE_L2.pgf")).findFirst().orElse("none");
        assertEquals("GRAN1.h5\n", m_s3.getObjectAsString(BUCKET, pgf), "the processed granule is recorded in the bucket");
    }

    @Test
    void bucketFilesAppendRenameAndStartWithoutARegionName() throws Exception
    {
        // Points AWSFile at the test bucket and region for the file operations below.
        AWSFile.InitializeAWS(BUCKET, "us-east-1");
        // Each pass opens a fresh AWSFile in append mode, so "a\nb\n" shows that the second writer
        // kept the first one's content.
        for (String text : new String[] {"a\n", "b\n"}) {
            AWSFile file = new AWSFile("append", "x.pgf");
            file.openWriter(true).write(text);
            file.close();
        }
        assertEquals("a\nb\n", m_s3.getObjectAsString(BUCKET, "append/x.pgf"));
        // After the rename the content must sit under the new key and the old key must be gone.
        assertTrue(new AWSFile("append/x.pgf").renameTo(new AWSFile("append/y.pgf")));
        assertEquals("a\nb\n", m_s3.getObjectAsString(BUCKET, "append/y.pgf"));
        assertFalse(m_s3.doesObjectExist(BUCKET, "append/x.pgf"));

        // Checks that the no-argument InitializeAWS runs with only aws.region set and no endpoint;
        // the finally puts back the endpoint, drops the region and re-selects the bucket so later
        // tests still reach the proxy.
        String endpoint = System.getProperty("S3_ENDPOINT");
        System.clearProperty("S3_ENDPOINT");
        System.setProperty("aws.region", "us-east-1");
        try {
            AWSFile.InitializeAWS();
        } finally {
            System.setProperty("S3_ENDPOINT", endpoint);
            System.clearProperty("aws.region");
            AWSFile.InitializeAWS(BUCKET, "us-east-1");
        }
    }

    @Test
    void aSmallBucketFileIsAPhantomHoldingSizeAndChecksum() throws Exception
    {
        // 4294967295 is 2^32 − 1, one past the int range, so getSize has to carry it as a long.
        m_s3.putObject(BUCKET, "phantom/P.h5", "SIZE=4294967295\nCKSUM=0123abcd\n");
        // Q has a CKSUM line but no SIZE line; building a ScienceFile from it must throw with a
        // message naming the key.
        m_s3.putObject(BUCKET, "phantom/Q.h5", "CKSUM=0123abcd\n");
        AWSFile.setSharedBucket(BUCKET);
        ScienceFile phantom = new ScienceFile("phantom/P.h5");
        assertEquals(4294967295L, phantom.getSize());
        assertEquals("0123abcd", phantom.getChecksumValue());
        Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> new ScienceFile("phantom/Q.h5"));
        assertTrue(e.getMessage().startsWith("Error opening file for parsing: phantom/Q.h5"));
    }
}
