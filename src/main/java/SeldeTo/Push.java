/*
 * Pushes granule products to a remote host over SCP and keeps simple line-per-entry text files.
 * UploadToDAAC selects PDR and .met files from the local output directories, then asks
 * GetLocalFiles for the data, browse, QA and PH files that share each .met file's base name.
 * ScpToURL sends the whole list over one JSch session, running the scp sink protocol per file with
 * CheckAck reading each reply, and returns the names it finished. UploadToDAAC fails if that list
 * is shorter than what it selected. FileToSet reads a text file into a set of non-blank lines, and
 * SetLineToFile and SetToFile write lines back through AWSFile.
 */
package SeldeTo;

import GarreTor.AWSFile;

import Data.ConfigData;
import Data.PushData;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;

public class Push {
	private static final LoggerServiceImpl logger = LoggerServiceImpl.getInstance();
	
	/**
	 * An empty granuleFiles set disables filtering, so every .PDR and .met file in the output
	 * directories is pushed. Otherwise each granule name G selects only "G.met" and "G.PDR".
	 */
	public static void UploadToDAAC(PushData pushData,ConfigData cData,HashSet<String> granuleFiles) throws IOException{
		
		AWSFile localMetDirectory = new AWSFile(cData.GetMetOutputDirectory());
		AWSFile localPDRDirectory = new AWSFile(cData.GetPDROutputDirectory());
		AWSFile localDataDirectory = new AWSFile(cData.GetDataDirectory());
		
		AWSFile localBrowseDirectory = null;
		AWSFile localQADirectory = null;
		AWSFile localPHDirectory = null;
		
		// A directory whose configured path is empty stays null, and GetLocalFiles then skips that
		// file kind.
		if(!cData.GetBrowseDirectory().isEmpty()) localBrowseDirectory= new AWSFile(cData.GetBrowseDirectory());
		if(!cData.GetQADirectory().isEmpty()) localQADirectory = new AWSFile(cData.GetQADirectory());
		if(!cData.GetPHDirectory().isEmpty()) localPHDirectory = new AWSFile(cData.GetPHDirectory());
		
		ArrayList<AWSFile> localFiles = new ArrayList<AWSFile>();
		
		HashSet<String> metFiles = new HashSet<String>();
		HashSet<String> pdrFiles = new HashSet<String>();

		if(!granuleFiles.isEmpty()){
			for(String file:granuleFiles){
				metFiles.add(file + ".met");
				pdrFiles.add(file + ".PDR");
			}
		}
		
		// The order files are added here is the order they are pushed: PDR files first, then .met
		// files, then the data files found for those .met files.
		for(AWSFile file:localPDRDirectory.listFiles()){
			if(file.getName().endsWith(".PDR")){
				if(granuleFiles.isEmpty() || pdrFiles.contains(file.getName())) localFiles.add(file);
			}
		}
		
        for(AWSFile file:localMetDirectory.listFiles()){
			if(file.getName().endsWith(".met")){
				if(granuleFiles.isEmpty() || metFiles.contains(file.getName())) localFiles.add(file); 
			}
        }
        // GetLocalFiles only reads localFiles and returns a separate list, so appending its result
        // here does not disturb its iteration.
        localFiles.addAll(GetLocalFiles(localFiles,cData,localDataDirectory,localBrowseDirectory,localQADirectory,localPHDirectory));
        
        logger.log("Upload File List:");
        for(AWSFile file:localFiles){
        	logger.log(file.getAbsolutePath());
        }
                
        ArrayList<String> sentFiles = ScpToURL(localFiles,pushData,pushData.GetPollingDirectory());
        // ScpToURL stops at the first failure and returns only the names sent before it. A
        // shortfall therefore means a failed push; for example, 3 sent of 5 selected gives "Pushed
        // 3 of 5 files to <host>".
        if(sentFiles.size() < localFiles.size()){
        	throw new IOException("Pushed " + sentFiles.size() + " of " + localFiles.size() + " files to " + pushData.GetPushHost());
        }
	}
	
	private static ArrayList<AWSFile> GetLocalFiles(ArrayList<AWSFile> fileList, ConfigData cData,AWSFile dataDirectory,
			AWSFile browseDirectory,AWSFile qaDirectory,AWSFile phDirectory){
		
		ArrayList<AWSFile> localFiles = new ArrayList<AWSFile>();
		
		// for each local met, look for matching data (science, browse, qa, ph) files
		for (AWSFile localFile : fileList){
			if(localFile.getName().endsWith(".met")){
				// Strips the ".met" suffix, so "G1.met" gives the base name "G1" that other files
				// must start with.
				String fileName = localFile.getName().substring(0, localFile.getName().length() - ".met".length());
				
				for(AWSFile file:dataDirectory.listFiles()){
					for(String ext:cData.GetDataExtension()){
						// A file is added once for each configured extension its name ends with,
						// and a match needs only the base name as a prefix.
						if (file.getName().startsWith(fileName) && file.getName().endsWith(ext)) localFiles.add(file);
					}
				}
				
				// Each optional directory is searched only when it was configured and exists, so a
				// missing browse, QA or PH directory adds nothing instead of failing.
				if(browseDirectory != null && browseDirectory.exists()){
				  for(AWSFile file:browseDirectory.listFiles()){
  					for(String ext:cData.GetBrowseExtension()){
						if (file.getName().startsWith(fileName) && file.getName().endsWith(ext)) localFiles.add(file);
					}
				  }
				}
				if(qaDirectory != null && qaDirectory.exists()){
				  for(AWSFile file:qaDirectory.listFiles()){
  					for(String ext:cData.GetQAExtension()){
						if (file.getName().startsWith(fileName) && file.getName().endsWith(ext)) localFiles.add(file);
					}
				  }
				}
				if(phDirectory != null && phDirectory.exists()){
				  for(AWSFile file:phDirectory.listFiles()){
  					for(String ext:cData.GetPHExtension()){
						if (file.getName().startsWith(fileName) && file.getName().endsWith(ext)) localFiles.add(file);
					}
				  }
				}
			}
		}
		return(localFiles);
	}
	
	/**
	 * Returns ":" when user and password are both empty. URL-encoding turns any ':' into "%3A", so
	 * splitting on ':' yields exactly two parts, which the caller decodes.
	 */
	private static String GetLoginInfo(PushData pushData){
		String user = "";
		String pass = "";
		
		if(!pushData.GetUserID().isEmpty() || !pushData.GetPassword().isEmpty()){
			try {
				user = URLEncoder.encode(pushData.GetUserID(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.log("Caught exception during user login encode: "+e.getMessage());
				logger.logTrace(e);
			}
			try {
				pass = URLEncoder.encode(pushData.GetPassword(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.log("Caught exception during password encode: "+e.getMessage());
				logger.logTrace(e);
			}
		}
		return(user + ":" + pass);
	}
	
	private static ArrayList<String> ScpToURL(ArrayList<AWSFile> fileList,PushData pushData,String destinationDir){
		int port=22;
		
		OutputStream outputStream=null;
        InputStream inputStream=null;
        Session session = null;
        Channel channel = null;
		Properties config = null;
		String command = null;
		
		// keep empty user/password fields so both entries always exist
		String[] login = GetLoginInfo(pushData).split(":", -1);
		String host = pushData.GetPushHost();
		// Decoding reverses GetLoginInfo's URL-encoding, so a ':' inside the user or password
		// survives the split above.
		String user = URLDecoder.decode(login[0], StandardCharsets.UTF_8);
		String pass = URLDecoder.decode(login[1], StandardCharsets.UTF_8);
		String knownHosts = pushData.GetKnownHosts();
		String privateKey = pushData.GetPrivateKeyFile();
		
		byte[] buffer = null;

        ArrayList<String> successfulFileList = new ArrayList<String>();
        JSch jsch=new JSch();
        
        try {
        	jsch.setKnownHosts(knownHosts);
        	jsch.addIdentity(privateKey);

            config = new Properties();
            config.put("PreferredAuthentication", "publickey,password");
            
            session = jsch.getSession(user, host, port);
            session.setConfig(config);
        	session.setPassword(pass);
            
        	session.connect();
        	
        	logger.log("");
            logger.log("SCP session intiated:");
            logger.log("   user:  " + user);
            logger.log("   host:  " + host);
            logger.log("   port:  " + port);
            
        	logger.log("");
        	logger.log("Pushing files to: " + host + destinationDir);
        	logger.log("");
        	
            for(AWSFile file:fileList){
            	logger.log("");
            	logger.log("Source:        "+file.getAbsolutePath());
        		logger.log("Destination:   "+host + destinationDir + file.getName());
        		
        		// Runs the remote scp in sink mode. The destination is destinationDir followed
        		// directly by the file name, so destinationDir must end with a separator: "/poll/"
        		// plus "G1.PDR" gives "/poll/G1.PDR".
        		command = "scp -p -t -v "+destinationDir+file.getName();
        		channel=session.openChannel("exec");
        		((ChannelExec)channel).setCommand(command);
        		
        		outputStream=channel.getOutputStream();
        		InputStream remoteStream=channel.getInputStream();
    		    
        		channel.connect();
        		logger.log("SCP receive command: "+command);
        		// The remote scp answers a zero byte when ready, after the header and after the
        		// content; anything else is its refusal.
        		CheckAck(remoteStream);
    		    
    		    // The scp header gives mode 0644, the byte length and the name. For example, a
    		    // 2048-byte G1.PDR is announced as "C0644 2048 G1.PDR" followed by a newline, and
    		    // exactly that many bytes must follow.
    		    command = "C0644 "+file.length()+" "+file.getName()+"\n";
    		    outputStream.write(command.getBytes()); 
    		    outputStream.flush();
    		    logger.log("SCP send command: "+command);
    		    CheckAck(remoteStream);
    		    
    		    inputStream = file.getInputStream();
    		    
    		    buffer = new byte[1024];
    		    
    		    int len;
    		    while((len = inputStream.read(buffer, 0, buffer.length))>0){ 
    		        outputStream.write(buffer, 0, len);
    		    }

    		    inputStream.close();
    		    inputStream = null;
    		    
    		    // A single zero byte after the content ends this file in the scp protocol. The
    		    // buffer is reused for it so no new array is needed.
    		    buffer[0]=0;
    		    outputStream.write(buffer, 0, 1); 
    		    outputStream.flush();
    		    CheckAck(remoteStream);

    		    outputStream.close();
    		    // The remote scp ends its side once it has the whole file; wait for that.
    		    while(remoteStream.read(buffer, 0, buffer.length) >= 0){}
    		    
    		    channel.disconnect();
    		    
    		    // A name is recorded only after every acknowledgement was zero and the remote side
    		    // finished, so the list holds only completed transfers.
    		    successfulFileList.add(file.getName());
    		    
    		    logger.log("Push Completed");
    		    logger.log("");
            }
        	session.disconnect();
        	logger.log("SCP session completed.");
        }
        catch(JSchException|IOException e){
        	logger.log("Caught exception during SCP session: "+
        	           e.getMessage());
        	logger.logTrace(e);
        	
        }
        finally {
        	// A failed transfer still releases the local file, the channel and the session
        	try { if(inputStream != null) inputStream.close(); } catch(IOException e) { logger.logTrace(e); }
        	if(channel != null) channel.disconnect();
        	if(session != null) session.disconnect();
        }
        return(successfulFileList);
	}

	/**
	 * A reply of 0 means success. Any other value throws; for a positive code such as 1 or 2, the
	 * rest of the reply line up to '\n' becomes the message. End of stream reads as -1, which
	 * throws with an empty message.
	 */
	private static void CheckAck(InputStream remoteStream) throws IOException {
		int ack = remoteStream.read();
		if(ack != 0){
			StringBuilder message = new StringBuilder();
			int c;
			while(ack > 0 && (c = remoteStream.read()) >= 0 && c != '\n') message.append((char)c);
			throw new IOException("SCP transfer refused by remote (" + ack + "): " + message);
		}
	}
	
	/**
	 * Returns an empty set when the file does not exist or cannot be opened. Blank lines are
	 * skipped and duplicate lines collapse into one entry.
	 */
	public static HashSet<String> FileToSet(String file){
		String line = null;
		HashSet<String> fileSet = new HashSet<String>();
		
		AWSFile testFile = new AWSFile(file);
		
		if(testFile.exists()){
		  BufferedReader inputReader = null;
		
		  try {
			inputReader = testFile.openReader();
		  } catch (IOException e) {
			logger.log("Caught exception during " + file + 
					   " file opening: "+e.getMessage());
			logger.logTrace(e);
		  }
		  do {
			try {
				if (inputReader != null){
					line = inputReader.readLine();
				}
			}catch (IOException e) {
				logger.log("Error reading in line "+file+": "+
				       e.getMessage());
				logger.logTrace(e);
				// Setting line to null ends the loop, so a read error keeps the lines read so far
				// and stops there.
				line = null;
			}
			if(line != null && !line.equals("")){
				fileSet.add(line);
			}
	  	  } while (line != null);
	  	
	  	  try {
	  		  if (inputReader != null) {
	  			  inputReader.close();
	  		  }
	  		  testFile.close();
	  	  } catch (IOException e) {
	  		  logger.log("Error closing file: " + file);
	  		  logger.logTrace(e);
	  	  }
		}
		return(fileSet);
	}
	
	/**
	 * Writes one line ending in "\n". If openWriter returns null, nothing is written and no error
	 * is logged.
	 */
	public static void SetLineToFile(String file,String line){
		BufferedWriter outputPrintWriter = null;
		AWSFile outputFile = new AWSFile(file);
		try {
			outputPrintWriter = outputFile.openWriter(true);
			if(outputPrintWriter != null) {
				outputPrintWriter.write(line + "\n");
				// Closing the file closes the writer, then uploads a bucket file
				outputFile.close();
			}
		} catch (IOException e) {
			logger.log("Caught exception during " + file + 
					   " file processing: "+e.getMessage());
			logger.logTrace(e);
			try { if(outputPrintWriter != null) outputPrintWriter.close(); } catch(IOException c) { logger.logTrace(c); }
		}
	}

	/**
	 * Writes one element per line in HashSet iteration order, which is not defined, so line order
	 * in the file can vary.
	 */
	public static void SetToFile(String file,HashSet<String> fileSet){
		BufferedWriter outputPrintWriter = null;
		AWSFile outputFile = new AWSFile(file);
		
		try {
			outputPrintWriter = outputFile.openWriter(true);
			if(outputPrintWriter != null) {
				for(String line:fileSet){
					outputPrintWriter.write(line + "\n");
				}
				// Closed through the AWSFile only after every line was written. On an exception,
				// only the writer is closed, in the catch block below.
				outputFile.close();
			}
		} catch (IOException e) {
			logger.log("Caught exception during " + file + 
					   " file processing: "+e.getMessage());
			logger.logTrace(e);
			try { if(outputPrintWriter != null) outputPrintWriter.close(); } catch(IOException c) { logger.logTrace(c); }
		}
	}

}
