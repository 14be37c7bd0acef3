/*
 * Static helpers that read and write whole text files in the platform default charset, UTF-8 or
 * ISO-8859-1, read files holding an int count followed by writeUTF strings, copy, list and search
 * files recursively, zip a directory's files, unpack a zip into a target directory, and open a
 * directory in the system file browser on a background thread. The methods share no state, and
 * each opens its own streams. The two methods that take a stream close the stream they are given.
 * Most report failure by returning null, false or an empty array and printing the exception, while
 * zipDirectory throws.
 */
package de.valmevel.tools;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * <p>Collection of file handling methods.</p>
 *
 */
public class FileUtil
{

/**
 * Reads content of file.
 * 
 * @param aFile file to be read.
 * @return content as String
 */
public static String readText (File aFile)
{
	// Stays null when the file is missing, is not a regular file, or reading fails, so callers
	// must check for null.
	String content=null;
	FileReader reader=null;
	try
	{
		if (aFile.exists() && aFile.isFile())
		{
			reader=new FileReader(aFile);
			// The buffer is sized from the file's byte length cast to int; one read call fills it,
			// and only the readedElements chars it supplies become the string.
			long fileLength=aFile.length();
			char[] arr=new char[(int) fileLength];
			int readedElements=reader.read(arr);
			if (-1!=readedElements)
			{
				content=new String(arr, 0, readedElements);
			}
		}
	}
	catch(FileNotFoundException fnfex)
	{
		System.out.println(fnfex.getMessage());
	}
	catch(IOException ioex)
	{
		System.out.println(ioex.getMessage());
	}
	finally
	{
		// Closing here releases the reader on both the success path and the exception paths.
		if (null!=reader)
		{
			try
			{
				reader.close();
			}
			catch(IOException ioex)
			{
				System.out.println(ioex.getMessage());
			}
		}
	}
	return content;
}

/**
 * Returns the text of a file as separated lines.
 * 
 * @param file
 *            the file to be read.
 * @return lines of the file.
 */
public static String[] getLines(File file) {
	// Collects lines without their terminators; a null file, a missing file or any read error
	// yields an empty array rather than partial lines.
	ArrayList<String> list=new ArrayList<String>();
	String line;
	boolean cont;
	BufferedReader io=null;

	if (file==null)
		return new String[0];
	
	try {
	  io=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	  cont=true;
	do {
		line=io.readLine();
		if (line!=null)
			list.add(line);
		else
			cont=false;
	} while (cont);
	// The reader is closed here and again in finally; the second close, or a null reader when
	// opening failed, is absorbed by the catch-all there.
	io.close();
	}
	catch(FileNotFoundException fnfe) { return new String[0]; }
	catch(IOException e) { return new String[0]; }
	finally
	{
		try { io.close(); } catch(Exception e) { ; };
	}
	// Copies the list into an array of exact size, so an empty file gives a zero-length array.
	String[] lines=new String[list.size()];
	for (int i=0;i<list.size();i++)
		lines[i]=list.get(i);
	return lines;
}



/**
 * Writes s in the platform default charset, replacing any existing content; any failure, including
 * a null s, prints the stack trace and returns false.
 */
public static boolean saveText(File f, String s)
{
	try
	{
		FileWriter file = new FileWriter(f);
		BufferedWriter buff = new BufferedWriter(file);
		buff.write(s);
		// Closing the BufferedWriter flushes it and closes the FileWriter it wraps.
		buff.close();
		file.close();
		return true;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return false;
	}
}

/**
 * Returns every regular file below dir, recursing into subdirectories first, so files from nested
 * directories come before dir's own files.
 */
public static File[] listFiles(File dir)
{
	ArrayList<File> liste=new ArrayList<File>();
	File[] dirs=dir.listFiles(new FileFilter()
	{
		public boolean accept(File pathName)
		{
			if (pathName.isDirectory()) return true;
			return false;
		}
	});
	// listFiles gives null when dir is not a directory or cannot be read; the empty result keeps
	// the recursion from failing on such entries.
	if (dirs == null) return new File[0];
	for (int i=0; i<dirs.length;i++)
		liste.addAll(Arrays.asList(listFiles(dirs[i])));
	
	File[] files=dir.listFiles(new FileFilter()
	{
		public boolean accept(File pathName)
		{
			if (pathName.isFile()) return true;
			return false;
		}
	});
	for (int i=0;i<files.length;i++)
		liste.add(files[i]);
	
	dirs=null;
	// The variable is reused for the result array, sized exactly so toArray fills it in place.
	dirs=new File[liste.size()];
	liste.toArray(dirs);
	return dirs;
}

/**
 * Joins lines with a single space after each, dropping the line breaks, e.g. "a\nb" becomes "a b
 * ". A read error ends the loop silently and returns what was read so far.
 */
public static String parseInputStreamToString(InputStream is)
{
	BufferedReader din = new BufferedReader(new InputStreamReader(is));
	StringBuffer sb = new StringBuffer();
	try
	{
		String line = null;
		while((line=din.readLine())!=null)
		{
			sb.append(line+" ");  
		}
	}
	catch (Exception ex)  {ex.getMessage();}
	finally{try{is.close();}catch (Exception ex){}}
	return sb.toString();
}


/**
 * Get text from a data file created my Java method 
 * writeUTF() of DataOutputStream.
 * 
 * @param filename
 * @return String
 */
public static String getUTFText(String filename)
{
	// Expects an int line count followed by that many writeUTF strings, each appended with a
	// newline, e.g. count 2 with "x" and "y" gives "x\ny\n"; a null name, missing file, truncated
	// data or bad encoding yields null.
	if (filename==null) return null;
	DataInputStream io=null;
	String theText;
	try
	{
		io=new DataInputStream(new BufferedInputStream(
				new FileInputStream(new File(filename))));
		theText = "";
	}
	catch(FileNotFoundException fnfe) { return null; }

	try{
		int lines = io.readInt();
		for (int i=0;i<lines;i++)
		{
			theText+=io.readUTF()+"\n";
		}
	}
	catch (Exception e) { try { io.close(); } catch(IOException ex){}; return null; }
	finally{
		try { io.close(); } catch(IOException e){};
	}	
	return theText;
}

/**
 * Writes s encoded as UTF-8, replacing any existing content; failures are only printed, never
 * reported to the caller.
 */
public static void saveUTFText(File f, String s)
{
	try
	{
		FileWriter file = new FileWriter(f);
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
		out.write(s);
		out.close();
		file.close();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Writes s encoded as ISO-8859-1, where characters outside that set become '?'; failures are only
 * printed.
 */
public static void saveLatinText(File f, String s)
{
	try
	{
		FileWriter file = new FileWriter(f);
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "ISO-8859-1"));
		out.write(s);
		out.close();
		file.close();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Decodes the same count-plus-writeUTF format as getUTFText, with the same null results on
 * failure.
 */
public static String readLatinText(String filename)
{
	if (filename==null) return null;
	DataInputStream io=null;
	String theText;
	try
	{
		io=new DataInputStream(new BufferedInputStream(
				new FileInputStream(new File(filename))));
		theText = "";
	}
	catch(FileNotFoundException fnfe) { return null; }

	try{
		int lines = io.readInt();
		for (int i=0;i<lines;i++)
		{
			theText+=io.readUTF()+"\n";
		}
	}
	catch (Exception e) { try { io.close(); } catch(IOException ex){}; return null; }
	finally{
		try { io.close(); } catch(IOException e){};
	}	
	return theText;
}

/**
 * Get text from a data stream created my Java method 
 * writeUTF() of DataOutputStream.
 * 
 * @param bis
 * @return String
 */
public static String readLatinText(BufferedInputStream bis)
{
	// Wrapping bis means closing io below also closes the caller's stream, on success and on
	// failure.
	DataInputStream io=new DataInputStream(bis);
	String theText;
	theText = "";

	try{
		int lines = io.readInt();
		for (int i=0;i<lines;i++)
		{
			theText+=io.readUTF()+"\n";
		}
	}
	catch (Exception e) { try { io.close(); } catch(IOException ex){}; return null; }
	finally{
		try { io.close(); } catch(IOException ex){};
	}	
	return theText;
}

/**
 * Sichert eine Datei.
 * @param source
 * @param target
 * @return true, wenn die Operation gelungen ist
 */
public static boolean copyFile(File source, File target)
{
	// Copies byte by byte through buffered streams, truncating any existing target; any exception,
	// such as a missing source, returns false.
	try
	{
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(source));
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target, false));
		int bytes = 0;
		while ((bytes = in.read()) !=-1)
			out.write(bytes);
		in.close();
		out.close();
		return true;
	}
	catch (Exception e)
	{
	  return false;
	}
}

/**
 * Matches names case-insensitively by substring, depth-first in listing order; a matching
 * directory is added and also searched, and an unlistable dir gives an empty list.
 */
public static ArrayList<File> searchFile(File dir, String find)
{
  File[] files = dir.listFiles();
  ArrayList<File> matches = new ArrayList<File>();
  if (files != null)
  {
    for (int i = 0; i < files.length; i++) 
    {
      // For example, find "Log" matches both "catalog.txt" and "LOGS".
      if (files[i].getName().toLowerCase().contains(find.toLowerCase()) )
      {
        matches.add(files[i]);
      }
      if (files[i].isDirectory()) 
      {
        matches.addAll(searchFile(files[i], find));
      }
    }
    return matches;
  }
  return matches;
}

/**
 * Stores only regular files that sit directly in dir, under their bare names, and skips
 * subdirectories without recursing. An empty exclusion keeps every entry; otherwise any name
 * containing it is skipped, e.g. exclusion ".zip" skips "old.zip".
 */
public static void zipDirectory(String dir, String zipfile, String exclusion) throws IOException, IllegalArgumentException
{
	// Prüfe, ob das angegebene Verzeichnis ein Verzeichnis ist!
	File d = new File(dir);
	// Checked before the archive is created, so a bad path leaves no empty zip file behind.
	if(!d.isDirectory())
	{
		throw new IllegalArgumentException("Not a directory:  " + dir);
	}
	// Array mit den Inhalten des Verzeichnisses aufbauen
	String entries[] = d.list();
	byte buffer[] = new byte[4096]; // 4KB Buffer
	int bytesRead;

	// Instanz von ZipOutputStream erzeugen.
	// ZipOutputStream schreibt die komprimierten Daten in eine Datei
	ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));

	// Für jeden Eintrag im Verzeichnis...
	for(int i = 0; i < entries.length; i++)
  {
		// Einträge überspringen, deren Name die Ausnahme enthält
		if((exclusion.length()>0 && entries[i].indexOf(exclusion) ==-1) || exclusion.length()==0)
    {
      // Datei anlegen
      File f = new File(d, entries[i]);
      // Falls Unterverzeichnis...
      if(f.isDirectory()) continue;

      System.out.println("Sichere "+entries[i]);

      //InputStream anlegen
      FileInputStream in = new FileInputStream(f);

      // Instanz von ZipEntry erzeugen
      ZipEntry entry = new ZipEntry(f.getName());

      // Neuen Eintrag im Verzeichnis anlegen
      out.putNextEntry(entry);

      // Komprimierte Daten schreiben
      while(( bytesRead = in.read(buffer)) != -1)
      {
        // Only bytesRead bytes of the 4 KB buffer are written, so the last partial chunk adds no
        // stale bytes.
        out.write(buffer, 0, bytesRead);
      }
      in.close();
  	}
	}

	// Stream schließen
	out.close();
}

/**
 * Unpacks each file entry to target plus entryName, creating parent directories as needed;
 * directory entries are skipped because mkdirs creates them. Any failure, including an entry that
 * resolves outside target, prints the trace and returns false, possibly after some files were
 * already written.
 */
public static boolean decompressZip(String source, String target)
{
	byte[] buf = new byte[1024];
	ZipInputStream zipinputstream = null;
	try
	{
		zipinputstream = new ZipInputStream(new FileInputStream(source));
		ZipEntry zipentry = zipinputstream.getNextEntry();
		while (zipentry != null)
		{ 
			//for each entry to be extracted
			String entryName = zipentry.getName();
			// newFile only splits off the entry's parent path; the entry is resolved against
			// target below.
			File newFile = new File(entryName);
			String directory = newFile.getParent();
			if(zipentry.isDirectory())
			{
				zipinputstream.closeEntry();
				zipentry = zipinputstream.getNextEntry();
				continue;
			}

			File outFile = new File(target+File.separator+entryName);
			// Rejects names such as "../x" that leave target once the path is canonicalised.
			if (!isInsideDirectory(new File(target+File.separator), outFile))
			{
				throw new IOException("Entry is outside of the target directory: " + entryName);
			}
			if(directory != null)
				new File(target+File.separator+directory).mkdirs();
			FileOutputStream fileoutputstream = new FileOutputStream(outFile);             
			int n;
			// read returns -1 at the end of the current entry, not at the end of the archive, so
			// each loop writes exactly one entry.
			while ((n = zipinputstream.read(buf, 0, 1024)) > -1)
			fileoutputstream.write(buf, 0, n);
		fileoutputstream.close(); 
		zipinputstream.closeEntry();
		zipentry = zipinputstream.getNextEntry();
		}
		zipinputstream.close();
	}
	catch (Exception e)
	{
		e.printStackTrace();
		return false;
	}
	return true;
}

/**
 * Compares canonical paths as strings; the appended separator keeps a sibling with a shared prefix
 * from matching, e.g. dir /t and file /tx/a compare "/t/" with "/tx/a" and give false.
 */
private static boolean isInsideDirectory(File dir, File file) throws IOException
{
	String dirPath = dir.getCanonicalPath();
	String filePath = file.getCanonicalPath();
	if (!dirPath.endsWith(File.separator))
		dirPath += File.separator;
	return filePath.startsWith(dirPath);
}

/**
 * Writes two lines at the file start, seeks back 11 bytes (the length of "First line\n") to the
 * second line and prints its 12 bytes; content past these 23 bytes is kept because "rw" does not
 * truncate. Any open, I/O or close failure returns false.
 */
public static boolean testRandomAccessFile(String filename)
{
	RandomAccessFile randomAccessFile = null;
	try {
		String line1 = "First line\n";
		String line2 = "Second line\n";
		randomAccessFile = new RandomAccessFile(filename, "rw"); //Read & Write
		randomAccessFile.writeBytes(line1);
		randomAccessFile.writeBytes(line2);
	randomAccessFile.seek(line1.length());
	byte[] buffer = new byte[line2.length()];
	randomAccessFile.read(buffer);
	System.out.println(new String(buffer));
	} 
	catch (FileNotFoundException ex) 
	{
		return false;
	} 
	catch (IOException ex) 
	{
		return false;
	} 
	finally
	{
		try 
		{
			if (randomAccessFile != null)
			randomAccessFile.close();
		} 
		catch (IOException ex) 
		{
			return false;
		}
	}
	return true;
}


/**
 * Runs on a new thread so the caller never waits. When OSValidator.isWindows() is true it starts
 * cmd's start command with the quoted path; otherwise it uses Desktop.open and returns silently
 * when that is unavailable. IOExceptions are only printed.
 */
public static void openDirectory(final String directoryPath)
{
	new Thread()
	{
		public void run()
		{
			try
			{
				if (OSValidator.isWindows())
				{
					String cmd = String.format("cmd.exe /C start \"Open file\" \"%s\"", directoryPath);
					Runtime.getRuntime().exec(cmd);
				}
				else
				{
					if (!Desktop.isDesktopSupported()) return;
					if (!Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) return;
					Desktop.getDesktop().open(new File(directoryPath));
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
	}.start();
}



}
