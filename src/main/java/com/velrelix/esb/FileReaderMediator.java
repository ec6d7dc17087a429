/*
 * Downloads text from a URL given in the message context and splits it line by line into numbered
 * CSV files in a given directory, then writes one last file holding only an EOF marker. The
 * mediate method reads the httpendpointurl, filename and filePath properties and gets every output
 * name from outputFile. Files open in append mode, so existing files with the same names keep
 * their content.
 */
package com.velrelix.esb;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.synapse.MessageContext;
import org.apache.synapse.mediators.AbstractMediator;

public class FileReaderMediator extends AbstractMediator {
	
	private static final Log log = LogFactory.getLog(FileReaderMediator.class);
	
	/**
	 * Builds fileDir + filename + "_" + a four-digit counter + ".csv", so "/out/", "rep" and 12
	 * give "/out/rep_0012.csv". The parts are joined as plain text, so fileDir needs a trailing
	 * separator.
	 */
	private static String outputFile(String fileDir, String filename, int fileNameCounter) throws IOException {
		String fileURL = fileDir + filename+"_"+String.format("%04d",fileNameCounter)+".csv";
		// Appending "x" and taking the parent yields the canonical directory itself, so a filename
		// containing ".." that resolves outside it throws IOException.
		Path base = new File(fileDir + "x").getCanonicalFile().getParentFile().toPath();
		Path target = new File(fileURL).getCanonicalFile().toPath();
		if (!target.startsWith(base)) {
			throw new IOException("Output file is outside of directory " + base + ": " + fileURL);
		}
		return fileURL;
	}
	
	/**
	 * Returns false after logging any exception, such as a missing property or a bad URL, and
	 * returns true once the EOF file is written.
	 */
	public boolean mediate(MessageContext context) {
		String inputLine = null;
		String fileDownloadURL = (String) context.getProperty("httpendpointurl");
		String filename = (String) context.getProperty("filename");
		String fileDir = (String) context.getProperty("filePath");
		log.info("FileName=="+filename);
		log.info("filePath=="+fileDir);
		log.info("fileDownloadURL=="+fileDownloadURL);
		try {			
			URL url=new URL(fileDownloadURL);
			log.debug("after url creation");
			URLConnection connection=url.openConnection();
			log.debug("after connection open");
			BufferedReader in=new BufferedReader(new InputStreamReader(connection.getInputStream()));
			log.debug("after buffered reader");
			int counter=0;
			int FileNameCounter=1;
			String fileURL = outputFile(fileDir, filename, FileNameCounter);
            FileWriter fw = new FileWriter(fileURL, true);
            log.info("fileName=="+fileURL);
            BufferedWriter bw = new BufferedWriter(fw); 
			// Split the download into numbered files of 5000 lines each
			while ((inputLine=in.readLine())!=null){
				bw.write(inputLine+"\n");
				// The counter is raised before the check, so the next file opens right after the
				// 5000th line. With exactly 10000 lines, file 0003 stays empty and EOF goes to
				// 0004.
				if (++counter==5000){
					bw.flush();
					fw.close();
					counter=0;
					FileNameCounter++;
					fileURL = outputFile(fileDir, filename, FileNameCounter);
		            fw = new FileWriter(fileURL, true);
		            log.debug("INSIDE WHILELOOP WHEN COUNTER IS 5000");
		            log.debug("fileName=="+fileURL);
		            bw = new BufferedWriter(fw); 
				}
			}
			bw.flush();
			fw.close();
			// Final file holds only the EOF marker
			FileNameCounter++;
			fileURL = outputFile(fileDir, filename, FileNameCounter);
            fw = new FileWriter(fileURL, true);
            bw = new BufferedWriter(fw); 
			bw.write("EOF");
			bw.flush();
			in.close();
			fw.close();
		} catch (Exception e) {
			log.error("Error ", e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
