package GarreTor;

import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * A File whose operations go to an S3 bucket when it has a non-empty local bucket, and to the
 * local file system when that bucket is empty. One S3 client is shared by every instance, so
 * InitializeAWS must run before any bucket operation.
 */
public final class AWSFile extends File{
    private static final long serialVersionUID = 1L;
    private static AmazonS3 m_s3 = null;

    /**
     * This is read only in the constructors. Changing it later leaves existing instances on the
     * bucket they were built with.
     */
    private static String m_sharedBucket = "";

    /**
     * Sets the shared S3 bucket
     * 
     * @param bucket
     */
    public static void setSharedBucket(String bucket) {
        m_sharedBucket = bucket;
    }

    /**
     * Check if the desired bucket is set
     * 
     * @return True if the shared bucket is set
     */
    public static boolean hasSharedBucket() {
        return !m_sharedBucket.isEmpty();
    }
    
    public static void InitializeAWS()
    {
        // An empty bucket leaves the shared bucket unchanged.
        InitializeAWS("","");
    }
    
    /**
	 * Builds the S3 client for the given region and sets the shared bucket if one is given
     * @param bucket
     * @param regionName
	 */
    public static void InitializeAWS(String bucket, String regionName)
    {   
        // regionName must be a name that Regions.fromName accepts. Each call replaces the client
        // for every instance.
        m_s3 = BuildS3Client(regionName);
        if( !bucket.isEmpty() )
        {
            setSharedBucket(bucket);
        }
    }

    /**
     * Builds an S3 client for the region. When the system property S3_ENDPOINT is set, the client
     * uses that endpoint with path-style access and the region as signing region.
     * @param regionName
     */
    public static AmazonS3 BuildS3Client(String regionName)
    {
        String endpoint = System.getProperty("S3_ENDPOINT");
        if( endpoint == null || endpoint.isEmpty() )
        {
            // An empty name leaves the region to the SDK's default region chain
            return regionName.isEmpty() ? AmazonS3ClientBuilder.defaultClient()
                    : AmazonS3ClientBuilder.standard().withRegion(Regions.fromName(regionName)).build();
        }
        return AmazonS3ClientBuilder.standard().withPathStyleAccessEnabled(true)
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, regionName)).build();
    }
    
    private File m_writerTempFile = null;
    private BufferedReader m_inputReader = null;
    private BufferedWriter m_outputWriter = null;

    /**
     * Cached object for this key. canRead and canWrite treat a non-null value as proof that the
     * key exists. lastModified, length, renameTo and setLastModified read it without loading it,
     * so getAWSFile, getInputStream or setAWSFile must run first.
     */
    private com.amazonaws.services.s3.model.S3Object m_awsFile = null;
    private boolean m_deleteOnExitFlag = false;
    
    private String m_localBucket = "";
    private String m_key = "";
    public void setLocalBucket(String bucket)
    {
        m_localBucket = bucket;
    }    
    public String getLocalBucket()
    {
        return m_localBucket;
    }
    public void setAWSFile( com.amazonaws.services.s3.model.S3Object file )
    {
        m_awsFile = file;
    }
    
    public com.amazonaws.services.s3.model.S3Object getAWSFile()
    {
        // The object is loaded on first use, and later calls reuse it.
        if( m_awsFile == null )
        {
			m_awsFile = m_s3.getObject(m_localBucket, getAbsolutePath());
        }
        return m_awsFile;
    }

    /**
     * Creates a file that uses the shared bucket if one is set
     * @param fileName file name, used as the key on AWS
     */
    public AWSFile( String fileName ) {
        super(fileName);
        m_localBucket = m_sharedBucket;
        // For bucket files the key is this string exactly as given, and getAbsolutePath returns
        // it.
        m_key = fileName;
    }

    /**
     * Creates a file that uses the shared bucket if one is set
     * @param parent Parent AWS directory
     * @param child Child of directory
     */
    public AWSFile(String parent, String child) {
        super(parent,child);
        m_localBucket = m_sharedBucket;
        m_key = super.getPath();
    }
    /**
     * Creates a file that uses the shared bucket if one is set
     * @param parent Parent AWS directory
     * @param child Child of directory
     */
    public AWSFile(File parent,String child)
    {
        super(parent,child);
        m_localBucket = m_sharedBucket;
        m_key = super.getPath();
    }
    /**
     * Creates a file that uses the shared bucket if one is set
     * @param uri
     */
    public AWSFile(URI uri)
    {
        super(uri);
        m_localBucket = m_sharedBucket;
        m_key = super.getPath();
    }

    /**
     * Close all streams and upload the written temp file to AWS if there is one
     * @throws IOException
     */
    public void close() throws IOException {
        if( m_outputWriter != null )
        {
            m_outputWriter.close();
        }
        if( m_writerTempFile != null )
        {
			// The contents written go up under the key from getAbsolutePath, in this instance's
			// local bucket, once the writer has flushed them. They go up once, so a later close
			// (as from finalize) cannot put back older contents.
			m_s3.putObject(m_localBucket, getAbsolutePath(), m_writerTempFile);
			m_writerTempFile.delete();
			m_writerTempFile = null;
        }
        if( m_inputReader != null )
        {
            m_inputReader.close();
        }
        if( m_awsFile != null )
        {
            m_awsFile.close();
        }
    }

    /**
     * Open a writer on this file
     * @return BufferedWriter
     * @throws FileNotFoundException 
     * @throws IOException 
     */
    public BufferedWriter openWriter() throws FileNotFoundException, IOException
    {        
        return openWriter("",false);
    }    
    
    /**
     * Open a writer on this file
     * @param append If the file exist, rather or not to append
     * @return BufferedWriter
     * @throws FileNotFoundException 
     * @throws IOException 
     */
    public BufferedWriter openWriter(boolean append) throws FileNotFoundException, IOException
    {        
        return openWriter("",append);
    }    
    
    /**
     * Open a writer on this file
     * @param characterEncoding encoding to write text
     * @param append If the file exist, rather or not to append
     * @return BufferedWriter
     * @throws java.io.FileNotFoundException
     */
    public BufferedWriter openWriter(String characterEncoding, boolean append) throws FileNotFoundException, IOException
    {
        // Only the first call builds the writer. Later calls return the same writer, whatever
        // encoding or append flag they pass.
        // The writer holds this file, so finalize cannot close it while it is still in use.
        if( m_outputWriter == null )
        {
            if( characterEncoding == null || characterEncoding.isEmpty() )
            {
                m_outputWriter = new BufferedWriter( new java.io.OutputStreamWriter(getOutputStream(append)) ) { private final AWSFile m_owner = AWSFile.this; };
            }
            else
            {
                m_outputWriter = new BufferedWriter( new java.io.OutputStreamWriter(getOutputStream(append),characterEncoding) ) { private final AWSFile m_owner = AWSFile.this; };
            }
        }
        return m_outputWriter;
    }
    
    /**
     * Return the outputstream for the current file avenue (AWS/local)
     * @param append
     * @return OutputStream
     * @throws FileNotFoundException 
     * @throws IOException 
     */
    public OutputStream getOutputStream(boolean append) throws FileNotFoundException, IOException
    {
        // With no bucket, the stream writes straight to the local file.
        if( m_localBucket.isEmpty() )
        {
            return new FileOutputStream(this,append);
        }
        
        // Bucket writes go to a temp file that close() uploads. Each call makes a new temp file,
        // and close() uploads only the one made last. To append, the object is copied in first.
        m_writerTempFile = File.createTempFile("SMGFile",".tmp");
        m_writerTempFile.deleteOnExit();
        if( append && m_s3.doesObjectExist(m_localBucket, getAbsolutePath()) )
        {
            m_s3.getObject(new GetObjectRequest(m_localBucket, getAbsolutePath()), m_writerTempFile);
        }
        
        return new FileOutputStream(m_writerTempFile,append);
    }
    
    public java.io.InputStream getInputStream() throws FileNotFoundException, UnsupportedEncodingException
    {
        if( m_localBucket.isEmpty() )
        {
            return new FileInputStream(this);
        }
        // The object is kept so close() can release it, and so canRead and canWrite see it as
        // existing. An object loaded before is released first.
        if( m_awsFile != null )
        {
            try { m_awsFile.close(); } catch (IOException e) { System.out.println(e); }
        }
        m_awsFile = m_s3.getObject(m_localBucket, getAbsolutePath());
        return m_awsFile.getObjectContent();
    }
    
    /**
     * Open a reader on this file
     * @return BufferedReader
     * @throws FileNotFoundException
     * @throws UnsupportedEncodingException 
     */
    public BufferedReader openReader() throws FileNotFoundException, UnsupportedEncodingException
    {
        return openReader("");
    }
    
    /**
     * Open a reader on this file
     * @param characterEncoding
     * @return BufferedReader
     * @throws FileNotFoundException
     * @throws UnsupportedEncodingException 
     */
    public BufferedReader openReader(String characterEncoding) throws FileNotFoundException, UnsupportedEncodingException
    {
        // Only the first call builds the reader. Later calls return the same reader, whatever
        // encoding they pass.
        // The reader holds this file, so finalize cannot close it while it is still in use.
        if( m_inputReader == null )
        {
            if( characterEncoding == null || characterEncoding.isEmpty() )
            {
                m_inputReader = new BufferedReader( new java.io.InputStreamReader(getInputStream()) ) { private final AWSFile m_owner = AWSFile.this; };
            }
            else
            {
                m_inputReader = new BufferedReader( new java.io.InputStreamReader(getInputStream(),characterEncoding) ) { private final AWSFile m_owner = AWSFile.this; };
            }
        }
        return m_inputReader;
    }
    
    /**
     * Returns a {@code boolean} value representing the
     * ability for this abstract pathname to be executed
     * by the current application.
     * @return <code>true</code> if this abstract pathname
     * is an executable local file;
     * This method will return <code>false</code>
     * if this abstract pathname is on AWS
     */
    @Override
    public boolean canExecute()
    {
        boolean ret = false;        
        if( m_localBucket.isEmpty() )
        {
            ret = super.canExecute();
        }
        return ret;
    }
    
    /**
     * Checks if this abstract pathname exists. If the path represents
     * AWS S3, it will check that key exists
     * @return <code>true</code> if the file exists; this method will return <code>false</code>
     * if this abstract pathname does no exist on AWS
     */
    @Override
    public boolean canRead()
    {
        boolean ret = false;        
        if( m_localBucket.isEmpty() )
        {
            ret = super.canRead();
        }
        else
        {
            // A cached object answers without a call to S3.
            if( m_awsFile == null )
            {                
                ret = m_s3.doesObjectExist(m_localBucket, getAbsolutePath());
            }
            else
            {
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * Tests if the application can write to
     * this abstract pathname i.e. AWS
     * @return <code>true</code> if the path exists on the server; this method will return <code>false</code>
     * if the key does not exist on AWS
     */
    @Override
    public boolean canWrite()
    {
        boolean ret = false;        
        if( m_localBucket.isEmpty() )
        {
            ret = super.canWrite();
        }
        else
        {
            // For a bucket file, being able to write means the key already exists or the object is
            // cached.
            if( m_awsFile == null )
            {                
                ret = m_s3.doesObjectExist(m_localBucket, getAbsolutePath());
            }
            else
            {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Creates this file locally or on the specified AWS bucket
     * @return true if file was created
     * @throws IOException 
     */
    @Override
    public boolean createNewFile() throws IOException
    {
        boolean ret = false;
        if( m_localBucket.isEmpty() )
        {
            ret = super.createNewFile();
        }
        else
        {            
            // An empty temp file is uploaded. This replaces any object that already has the key,
            // and the result is still true.
            File empty = File.createTempFile("localTemp", ".tmp");
            PutObjectResult por = m_s3.putObject(m_localBucket, getAbsolutePath(), empty);            
            empty.delete();
            ret = por != null;
        }
        return ret;
    }

    /**
     * Deletes the key at the given AWS address or deletes local file
     * @return true if the file key is deleted or doesn't exist
     */
    @Override
    public boolean delete()
    {
        boolean ret = false;
        if( m_localBucket.isEmpty() )
        {
            ret = super.delete();
        }
        else
        {
            // The method returns true whether or not the key existed.
            if( m_s3.doesObjectExist(m_localBucket, getAbsolutePath()) )
            {
                m_s3.deleteObject(m_localBucket, getAbsolutePath());
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public void deleteOnExit()
    {
        // A bucket file is deleted only from finalize, through the flag.
        if( m_localBucket.isEmpty() )
        {
            super.deleteOnExit();
        }
        m_deleteOnExitFlag = true;
    }

    /**
     * Used to compare two AWSFiles the local bucket must
     * also match to be equal (Bucket1:File1 --> Bucket2:File1 are not equal)
     * @param obj
     * @return true if pathnames are equal and bucket names are equal
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj == this )
        {
            return true;
        }        
        // The exact class is required, so a plain File with the same path is never equal to an
        // AWSFile.
        if( (obj == null) || (obj.getClass() != this.getClass()) )
        {
            return false;
        }
        
		File base = (File) obj;
		// File compares the path given at construction, not the bucket key.
		if(super.equals(base))
		{
            AWSFile f = (AWSFile) obj;
            return this.m_localBucket.equals(f.getLocalBucket());
		}
		else
		{
			return false;
		}
    }

    @Override
    public int hashCode()
    {
        // Only the bucket is hashed. Equal files always share a bucket, so they always hash alike.
        int hash = 3;
        hash = 29 * hash + Objects.hashCode(this.m_localBucket);
        return hash;
    }
    
    /**
     * Checks if this abstract pathname exists. If the path represents
     * AWS S3, it will check that key exists
     * @return <code>true</code> if the file exists; this method will return <code>false</code>
     * if this abstract pathname does no exist on AWS
     */
    @Override
    public boolean exists()
    {
        boolean ret = false;        
        if( m_localBucket.isEmpty() )
        {
            ret = super.exists();
        }
        else
        {                
            ret = m_s3.doesObjectExist(m_localBucket, getAbsolutePath());
        }
        return ret;
    }

    /**
     * The absolute path name becomes the key path for the file
     * @return
     */
    @Override
    public File getAbsoluteFile()
    {
        File ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.getAbsoluteFile();
        }
        else
        {
            // The new file takes the shared bucket, not this file's local bucket.
            ret = new AWSFile(getAbsolutePath());
        }
        return ret;
    }

    /**
     * The absolute path name becomes the key path for the file
     * @return
     */
    @Override
    public String getAbsolutePath()
    {        
        String ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.getAbsolutePath();
        }
        else
        {
            ret = m_key;
        }
        return ret;
    }

    /**
     * The absolute path name becomes the key path for the file
     * @return
     */
    @Override
    public File getCanonicalFile() throws IOException
    {
        File ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.getCanonicalFile();
        }
        else
        {
            ret = new AWSFile(getCanonicalPath());
        }
        return ret;
    }

    /**
     * The absolute path name becomes the key path for the file
     * @return
     * @throws IOException 
     */
    @Override
    public String getCanonicalPath() throws IOException
    {
        String ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.getCanonicalPath();
        }
        else
        {
            // The canonical path of a bucket file is just the key.
            ret = m_key.intern();
        }
        return ret;
    }

    @Override
    public String getName()
    {
        String ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.getName();
        }
        else
        {                
            // The key is split on the platform separator. With "/", key "a/b/c.txt" gives "c.txt".
            // With no separator, lastIndexOf gives -1 and the whole key is returned.
            ret = getAbsolutePath().substring(getAbsolutePath().lastIndexOf(separator) + 1);
        }
        return ret;
    }

    /**
     * The absolute path name becomes the key path for the file
     * @return
     */
    @Override
    public String getParent()
    {
        String ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.getParent();
        }
        else
        {
            // The parent keeps its trailing separator: "a/b/c.txt" gives "a/b/". A key with no
            // separator gives "".
            ret = getAbsolutePath().substring(0,getAbsolutePath().lastIndexOf(getName()));
        }
        return ret;
    }

    /**
     * The absolute path name becomes the key path for the file
     * @return
     */
    @Override
    public File getParentFile()
    {
        File ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.getParentFile();
        }
        else
        {
            ret = new AWSFile(getParent());
        }
        return ret;
    }

    @Override
    public String getPath()
    {
        String ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.getPath();
        }
        else
        {                
            System.out.println("getPath 1: " + getAbsolutePath() );
            System.out.println("Last Index Of Path: " + getAbsolutePath().lastIndexOf(getName()) );
            // For bucket files this is the same value as getParent, e.g. "a/b/" for "a/b/c.txt".
            ret = getAbsolutePath().substring(0,getAbsolutePath().lastIndexOf(getName()));
        }
        return ret;
    }

    @Override
    public boolean isAbsolute()
    {
        boolean ret = false;
        if( m_localBucket.isEmpty() )
        {
            ret = super.isAbsolute();
        }
        else
        {                
            // For example, "a/b/" plus "c.txt" equals "a/b/c.txt", so the file counts as absolute.
            ret = getAbsolutePath().equals(getPath() + getName());
        }
        return ret;
    }
    
    /**
     * Tests if this abstract pathname of S3 bucket key is a directory
     * @return <code>true</code> if and only if the file denoted by this
     * abstract pathname or key ends with forward slash
     * and exists.
     */
    @Override
    public boolean isDirectory()
    {
        boolean ret = false;
        if( m_localBucket.isEmpty() )
        {
            ret = super.isDirectory();
        }
        else
        {                
            // A key counts as a directory only when it ends in "/" and an object with that exact
            // key exists.
            ret = getAbsolutePath().endsWith("/") && exists();
        }
        return ret;
    }
    
    /**
     * Tests if this abstract pathname of S3 bucket key is not a directory
     * @return <code>true</code> if and only if the file denoted by this
     * abstract pathname or key does not end with forward slash
     * and is a file that exists.
     */
    @Override
    public boolean isFile()
    {
        boolean ret = false;
        if( m_localBucket.isEmpty() )
        {
            ret = super.isFile();
        }
        else
        {           
            ret = !getAbsolutePath().endsWith("/") && exists();
        }
        return ret;
    }
    
    /**
     * Will default to file property if shared buckets aren't set (returns false because AWS files aren't hidden)
     * @return false if AWS file;
     */
    @Override
    public boolean isHidden()
    {
        boolean ret = false;        
        if( m_localBucket.isEmpty() )
        {
            ret = super.isHidden();
        }
        return ret;
    }
    
    @Override
    public long lastModified()
    {
        long ret = -1l;        
        if( m_localBucket.isEmpty() )
        {
            ret = super.lastModified();
        }
        else
        {            
            // This needs the cached object, and its metadata must carry a last-modified date.
            ret = m_awsFile.getObjectMetadata().getLastModified().getTime();
        }
        return ret;
    }
    
    /**
     * Returns the length of the file denoted by this abstract pathname. For AWS files
     * whose metadata has no content length, the length is counted by reading the content
     * (8 per character read) and stored in the metadata.
     * @return The length of the file denoted by this abstract pathname
     */
    @Override
    public long length()
    {
        long ret = -1l;        
        if( m_localBucket.isEmpty() )
        {
            ret = super.length();
        }
        else 
        {
            // A content length of 0 makes the method count by reading. The count is stored in the
            // metadata, so later calls skip the read.
            if( m_awsFile.getObjectMetadata().getContentLength() == 0 )
            {
                long byteCount = 0;
                BufferedReader br = null;
                try 
                {
                    br = openReader();
                    
                    int c;
                    while(true)
                    {
                        c = br.read();
                        if( c < 0) break;
                        byteCount++;
                    }
                }
                catch (IOException ex)
                {
                    System.out.println(ex);
                }
                finally
                {
                    try 
                    {
                        if( br != null )
                        {
                            br.close();
                            m_inputReader = null;
                        }
                    }
                    catch (IOException ex)
                    {
                        System.out.println(ex);
                    }
                }
                // The count is saved even when reading failed partway.
                m_awsFile.getObjectMetadata().setContentLength(byteCount);
            }
            ret = m_awsFile.getObjectMetadata().getContentLength();
        }
        return ret;
    }

    /**
     * S3 treats the key as a prefix. "a/b" also matches "a/bc.txt". A truncated listing is
     * continued until every key is read.
     */
    private ArrayList<S3ObjectSummary> ListSummaries()
    {
        ObjectListing ol = m_s3.listObjects(m_localBucket,getAbsolutePath());
        ArrayList<S3ObjectSummary> summaries = new ArrayList<>(ol.getObjectSummaries());
        while( ol.isTruncated() )
        {
            ol = m_s3.listNextBatchOfObjects(ol);
            summaries.addAll(ol.getObjectSummaries());
        }
        return summaries;
    }

	/**
	 * Returns an array of strings from keys that match this key
	 * @return array of file strings or null
	 */
    @Override
    public String[] list()
    {
        String[] ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.list();
        }
        else 
        {
            ArrayList<String> fileList = new ArrayList<>();
            for( S3ObjectSummary summary: ListSummaries() )
            {
                // Each name is the part after the last separator: "a/b/c.txt" gives "c.txt", and a
                // key with no separator is kept whole.
                fileList.add(summary.getKey().substring( summary.getKey().lastIndexOf(separator) + 1 ));
            }
            ret = fileList.toArray( new String[]{} );
        }
        return ret;
    }

    /**
	 * Returns an array of strings from keys that match this key
	 * with the following filename filter
     * @param ff FilenameFilter
     * @return array of key string from keys matched
     */
    @Override
    public String[] list(FilenameFilter ff)
    {
        String[] ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.list(ff);
        }
        else 
        {
            ArrayList<String> fileList = new ArrayList<>();
            for( S3ObjectSummary summary: ListSummaries() )
            {
                // The filter gets a null directory and the full key, not the short name that is
                // added.
                if( ff.accept(null, summary.getKey()) )
                {
                    // Add key from list of files to file list
                    fileList.add(summary.getKey().substring( summary.getKey().lastIndexOf(separator) + 1 ));
                }
            }
            ret = fileList.toArray( new String[]{} );
        }
        return ret;
    }

    /**
     * Lists the key paths of files that matched pathname, returns array of AWS paths
     * @return AWSFile array of keys that matched
     */
    @Override
    public AWSFile[] listFiles()
    {
        AWSFile[] ret;
        ArrayList<AWSFile> newFiles = new ArrayList<>();
        String[] files = list();
        if( files != null )
        {
            for( String f : files )
            {                
                // One trailing "/" is trimmed so the join makes a single slash: "a/b/" and "c.txt"
                // give "a/b/c.txt". Each new file uses this file's bucket.
                String pathName = getAbsolutePath();
                if( pathName.endsWith("/") )
                {
                    pathName = pathName.substring(0,pathName.length() - 1);
                }
                AWSFile child = new AWSFile(pathName + "/" + f);
                child.setLocalBucket(m_localBucket);
                newFiles.add(child);
            }
            ret = newFiles.toArray(new AWSFile[]{});
        }
        else
        {
            ret = null;
        }
        return ret;
    }

    /**
     * Lists the key paths of files that matched pathname, returns array of AWS paths
     * @param ff FilenameFilter
     * @return AWSFile array of keys that matched
     */
    @Override
    public AWSFile[] listFiles(FilenameFilter ff)
    {
        AWSFile[] ret;
        ArrayList<AWSFile> newFiles = new ArrayList<>();
        String[] files = list(ff);
        if( files != null )
        {
            for( String f : files )
            {                
                String pathName = getAbsolutePath();
                if( pathName.endsWith("/") )
                {
                    pathName = pathName.substring(0,pathName.length() - 1);
                }
                AWSFile child = new AWSFile(pathName + "/" + f);
                child.setLocalBucket(m_localBucket);
                newFiles.add(child);
            }
            ret = newFiles.toArray(new AWSFile[]{});
        }
        else
        {
            ret = null;
        }
        return ret;
    }

    @Override
    public boolean mkdir()
    {
        boolean ret = false;
        if( m_localBucket.isEmpty() )
        {
            ret = super.mkdir();
        }
        else 
        {
            // No object is created. The result is true only if the key already is an existing
            // directory key.
            ret = isDirectory();
        }
        return ret;
    }

    @Override
    public boolean mkdirs()
    {
        boolean ret = false;
        if( m_localBucket.isEmpty() )
        {
            ret = super.mkdirs();
        }
        else 
        {
            ret = isDirectory();
        }
        return ret;
    }
    
    /**
     * Renames this file
     * @param dest File class
     * @return true if file was renamed
     */
    @Override
    public boolean renameTo(File dest)
    {
        // File does the rename on the local path. A bucket object is copied to the new key and
        // the old key deleted.
        boolean ret = m_localBucket.isEmpty() ? super.renameTo(dest)
                : m_s3.copyObject(m_localBucket, getAbsolutePath(), m_localBucket, dest.getAbsolutePath()) != null;
        if( ret && !m_localBucket.isEmpty() )
        {
            m_s3.deleteObject(m_localBucket, getAbsolutePath());
            if( m_awsFile != null )
            {
                m_awsFile.setKey(dest.getAbsolutePath());
            }
        }
        return ret;
    }

    /**
     * Set the owner's execute permission for this abstract pathname.
     * @param executable If <code>true</code>, sets the access permission to allow execute operations; if
     * <code>false</code> to disallow execute operations
     * @param ownerOnly If <code>true</code>, the execute permission applies only to the
     * owner's execute permission; otherwise, it applies to
     * everybody else.
     * @return <code>true</code> if and only if the execute permission was set.
     * If AWS file, will always return false;
     */
    @Override
    public boolean setExecutable(boolean executable, boolean ownerOnly) 
    {
        if( !m_localBucket.isEmpty() )
        {
            return false;
        }
        else
        {
            return super.setExecutable(executable, ownerOnly);
        }
    }

    /**
     * A convenience method to set the owner's execute permission for this abstract pathname.
     * @param executable If <code>true</code>, sets the access permission to allow execute operations; if
     * <code>false</code> to disallow execute operations
     * @return <code>true</code> if and only if the execute permission was set.
     * If AWS file, will always return false;
     */
    @Override
    public boolean setExecutable(boolean executable) 
    {
        if( !m_localBucket.isEmpty() )
        {
            return false;
        }
        else
        {
            return super.setExecutable(executable);
        }
    }
    
    @Override
    public boolean setLastModified(long time)
    {       
        // The local file is touched first. The cached object's metadata is updated only when that
        // succeeds, and S3 is not updated.
        boolean ret = super.setLastModified(time);
        if( ret && !m_localBucket.isEmpty() )
        {
            m_awsFile.getObjectMetadata().setLastModified(new Date(time));
        }
        return ret;
    }
    
    @Override
    public Path toPath()
    {
        Path ret = null;
        if( m_localBucket.isEmpty() )
        {
            // A bucket file has no Path, so the method returns null.
            ret = super.toPath();
        }
        return ret;
    }
    
    @Override
    public URI toURI()
    {
        URI ret = null;
        if( m_localBucket.isEmpty() )
        {
            ret = super.toURI();
        }
        else
        {
            try {
                // The URL comes from the S3 client. If it cannot be parsed as a URI, the error is
                // printed and null is returned.
                ret = m_s3.getUrl(m_localBucket, getAbsolutePath()).toURI();
            } catch (URISyntaxException e) {
                System.out.println(e);
            }
        }
        return ret;
    }

    /**
     * When the object is destroyed, clean up the object
     */
    @Override
    @SuppressWarnings({"CallToThreadDumpStack", "FinalizeDeclaration"})
    public void finalize()
    {
        try 
        {			
            // The key or file is deleted only when deleteOnExit was called. Then streams are
            // closed. Any error is printed and swallowed.
            if( m_deleteOnExitFlag )
            {
                delete();
            }
            close();
            super.finalize();
        } 
        catch (Throwable e) 
        {
            System.out.println(e);
        }
    }
}
