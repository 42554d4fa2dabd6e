/*
 * Derives an application id as the lowercase hex MD5 digest of the bytes of a file, or of the
 * files under a directory, named by a file URL. assignApplicationId decodes the URL's path into a
 * File and passes it to generateDigest, which asks getDigestInfo for one stream and byte count.
 * For a directory, combineDirectoryFileInputStreams collects one DigestInfo per file into a
 * TreeSet, and getFileStreamEnumeration chains their streams in set order through a
 * SequenceInputStream. Failures along the way give a null id rather than an exception.
 */
package com.hp.mwlabs.as.partitions.j2ee;

import com.hp.mw.common.util.logging.LogChannelFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class ApplicationIdManager {

	public static String assignApplicationId(String urlStr) {
		String applicationId = null;
		URL url = null;
		try {
			url = new URL(urlStr);
			// the file the URL names: escapes such as %20 are decoded, a '+' stays a '+'
			applicationId = generateDigest(new File(URLDecoder.decode(url.getFile().replace("+", "%2B"), StandardCharsets.UTF_8)));
		} catch (MalformedURLException e) {
			// not a valid URL: no application id is assigned
		}

		// Null here means the URL was malformed or the digest could not be computed.
		return applicationId;
	}

	/**
	 * @param appDir
	 * @return		Application-id when the application is a readable file or directory.
	 * 				`null', otherwise.
	 */
	private static String generateDigest(File appDir) {
		String applicationId = null;
		
		if (appDir != null) {
			try {
				DigestInfo digestInfo = getDigestInfo(appDir);

				InputStream stream = digestInfo.getStream();
				if (stream != null) {
					try {
						MessageDigest md5 = MessageDigest.getInstance("MD5");
						DigestInputStream digestInputStream = new DigestInputStream(stream, md5);
						// The length is the file-system size, summed over all files for a
						// directory; the loop also stops if read returns 0 or the stream ends
						// early, and the digest then covers only the bytes read.
						int length = digestInfo.getLength();
	
						// The value of the digest is not generated until the input stream has been read.
						byte[] input = new byte[length];
						int offset = 0;
						int charsRead;
						while (offset < length
								&& (charsRead = digestInputStream.read(input, offset, length - offset)) > 0) {
							offset += charsRead;
						}
	
						// MD5 gives 16 bytes, so the id is 32 hex characters.
						applicationId = convertToString(digestInputStream.getMessageDigest().digest());
					} finally {
						// closes the file's stream, or every stream of a folder's files
						stream.close();
					}
				}
			} catch (NoSuchAlgorithmException e) {
			} catch (IOException e) {
			}
		}
		
		return applicationId;
	}
	
	private static String convertToString(byte[] digestBytes) {
		StringBuffer digest = new StringBuffer();
		for (int j = 0; j < digestBytes.length; j++) {
			// Integer.toHexString drops leading zeros, so bytes 0 to 15 get a '0' first: 0x0A
			// becomes "0a"; negative bytes, masked with 0xFF, already give two digits, e.g. -1
			// gives "ff".
			if (digestBytes[j] >= 0 && digestBytes[j] < 16) {
			   digest.append('0');
			}
			digest.append(Integer.toHexString(0xFF & digestBytes[j]));
		}
	
		return digest.toString();
	}
	
	
	private static DigestInfo getDigestInfo(File dir) {
		
		InputStream stream = null;
		int length = -1;
		String name = null;
		
		try {
			// A path that is neither a file nor a directory, or a file that cannot be opened,
			// leaves stream null and length -1, which makes generateDigest return null.
			if (dir.isFile()) {
				stream = new FileInputStream(dir);
				length = new Long(dir.length()).intValue();
				name = dir.getAbsolutePath();
				new DigestInfo(stream, length, name);
			} else if (dir.isDirectory()) {
				// The TreeSet orders files by absolute path through DigestInfo.compareTo, so the
				// digest does not depend on the order listFiles returns entries in.
				TreeSet fileStreams = new TreeSet();
				length = combineDirectoryFileInputStreams(dir, fileStreams);
				stream = new SequenceInputStream(getFileStreamEnumeration(fileStreams));
				new DigestInfo(stream, length);			
			}
		} catch (FileNotFoundException e) {
		}
		
		return new DigestInfo(stream, length);
	}	
	
	private static int combineDirectoryFileInputStreams(File file, Set fileStreams) {
		long totalSize = 0;
		
		File[] entries = file.listFiles();
		int i = 0;
		try {
			for (i = 0; i < entries.length; i++) {

				// try to filter out any hidden files
				if (!entries[i].getName().startsWith(".")) {
					// A directory whose name starts with a dot is skipped along with everything
					// beneath it.
					if (entries[i].isFile()) {
						fileStreams.add(new DigestInfo(new FileInputStream(entries[i]), new Long(entries[i].length()).intValue(), 
								entries[i].getAbsolutePath()));
					
						totalSize = totalSize + entries[i].length(); 
					} else if (entries[i].isDirectory()) { 
						totalSize = totalSize + combineDirectoryFileInputStreams(entries[i], fileStreams); 
					}
				}
			}
		} catch (FileNotFoundException e) {
			// A file that cannot be opened ends the scan of this directory: later entries are
			// neither added nor counted, while streams already added stay in the set.
			LogChannelFactory.getChannel().getLogger().warn("unableToGenerateSequenceStream", entries[i].getName());		
		}
		
		// Sizes are summed as a long and then cut to an int.
		return new Long(totalSize).intValue(); 
	}
	
	private static Enumeration getFileStreamEnumeration(Set fileStreams) {
		final Iterator iterator = fileStreams.iterator();
		
		// SequenceInputStream needs an Enumeration, so this wraps the set's iterator and yields
		// each file's stream.
		Enumeration enumeration = new Enumeration() {
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}
			
			public Object nextElement() {
				return ((DigestInfo)iterator.next()).getStream();
			}
		};
		
		return enumeration;
	}
	
	private static class DigestInfo implements Comparable {
		InputStream m_stream;
		int m_length;
		String m_name;
		
		public DigestInfo(InputStream stream, int length) {
			this(stream, length, null);
		}
		
		public DigestInfo(InputStream stream, int length, String name) {
			m_stream = stream;
			m_length = length;
			m_name = name;
		}
		
		public String getName() {
			return m_name;
		}
		
		public InputStream getStream() {
			return m_stream;
		}
		
		public int getLength() {
			return m_length;
		}
		
		/**
		 * Orders instances by name, ignoring case.  Names that differ only in
		 * case are then ordered by case, so neither is dropped.
		 */
		public int compareTo(Object o) {
			DigestInfo digestInfo = (DigestInfo)o;
			
			int order = String.CASE_INSENSITIVE_ORDER.compare(this.getName(), digestInfo.getName());
			return (order != 0) ? order : this.getName().compareTo(digestInfo.getName());
		}
	}
	
}
