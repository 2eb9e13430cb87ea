/*
 * Copies one file's bytes to another path, replacing any existing destination and creating its
 * parent folders, and reports success as a boolean.
 */
package com.almevel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

	public static boolean copyFile(File fileSrc, File fileDst) {
		try {
			fileDst.delete(); // delete the destination if it exists
			fileDst.getParentFile().mkdirs();
			InputStream in  = new FileInputStream(fileSrc);
			OutputStream out = new FileOutputStream(fileDst);
			byte[] buf = new byte[1024];
	        int len;
		    // read returns -1 at end of stream; copying 2500 bytes takes chunks of 1024, 1024 and
		    // 452.
		    while ((len = in.read(buf)) > 0){
		        out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		    return true;
		} catch (FileNotFoundException e) {
			new StringBuilder("[APPS] Util::copyFile ").append(e.getMessage());
		} catch (IOException e) {
			new StringBuilder("[APPS] Util::copyFile ").append(e.getMessage());
		}	
		// Reached only when opening, reading or writing threw; callers get false and no exception.
		return false;
	}
	
}
