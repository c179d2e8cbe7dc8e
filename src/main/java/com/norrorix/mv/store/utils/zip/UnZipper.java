/*
 * Extracts every entry of a zip file into a destination folder, creating parent folders as needed.
 * Entries whose canonical path falls outside that folder are skipped. unZip returns true only when
 * the whole archive was read without an IOException, and only then, with copyFlag 2, deletes the
 * source zip.
 */
package com.norrorix.mv.store.utils.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipper {

    public boolean unZip(String unZipfileName,String mDestPath,int copyFlag) {  
    	// Example: "/mnt/x" becomes "/mnt/x/", so entry names can be appended directly.
    	if(!mDestPath.endsWith("/")){  
    		mDestPath = mDestPath+"/";
        }
        FileOutputStream fileOut = null;  
        ZipInputStream zipIn = null;  
        ZipEntry zipEntry = null;  
        File file = null;  
        int readedBytes = 0;  
        byte buf[] = new byte[4096];  
        boolean m_pbreak = false;
        try {  
        	zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(unZipfileName)));  
        	// The trailing separator stops a sibling such as "/mnt/x2" from passing the prefix
        	// test for "/mnt/x".
        	String destCanonical = new File(mDestPath).getCanonicalPath() + File.separator;
            while((zipEntry = zipIn.getNextEntry()) != null){  
                file = new File(mDestPath + zipEntry.getName());  
                // An entry named like "../y" resolves outside the destination and is skipped
                // without being written.
                if(!isInsideDir(file, destCanonical)){
                    zipIn.closeEntry();
                    continue;
                }
                if(zipEntry.isDirectory()){
                    file.mkdirs();  
                }  
                else{
                	File parent = file.getParentFile();
                    if(!parent.exists()){  
                        parent.mkdirs();  
                    }
                    fileOut = new FileOutputStream(file);  
                    while((readedBytes = zipIn.read(buf)) > 0){
                        fileOut.write(buf,0,readedBytes);  
                    }
                    fileOut.close();  
                }  
                zipIn.closeEntry();  
            }
        	m_pbreak = true;
        }catch(IOException e){  
        	
        }
        // The zip is kept when extraction fails, so a later run can try again.
        if(m_pbreak && copyFlag == 2){
        	File oFile = new File(unZipfileName);
        	oFile.delete();
	    }
        return m_pbreak;
    }  

    private static boolean isInsideDir(File file, String destCanonical) throws IOException {
        String path = file.getCanonicalPath();
        // The second test accepts an entry that resolves to the destination folder itself.
        return path.startsWith(destCanonical) || (path + File.separator).equals(destCanonical);
    }
}
