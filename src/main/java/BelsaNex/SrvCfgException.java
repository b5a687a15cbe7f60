/*
 * Holds a numeric code and description for a configuration failure and writes them as one "code:
 * description" line to a debug file through RojFileDrv, printing it to the console instead when
 * RojException is thrown.
 */
package BelsaNex;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;

public class SrvCfgException extends Exception
{
	private String szDescripcion;
	private int iCodigo;
	private String szAppPath;
	private String szFileDebug="oplinkse.start";

	public SrvCfgException(String szpPath, int ipCodigo, String szPDescripcion)
	{
		iCodigo=ipCodigo;
		// A null description makes this constructor throw NullPointerException.
		szDescripcion=new String(szPDescripcion);
		szAppPath=szpPath;
	}
	
	public void EnviarError()
	{
		System.out.println("Enviando error: "+iCodigo);
	}
	
	public void PrintDebug()
	{
		String szFile;
		try
		{
			// Prefix and file name are joined with no separator, so the prefix must end with one.
			szFile=new String(szAppPath+szFileDebug);
			System.out.println("File: "+szFile);

		}
		catch(Exception e)
		{
			szFile=szFileDebug;
		}
	RojFileDrv f;
		try
		{
			f= new RojFileDrv();
			f.writeEndFile(szFile,iCodigo+": "+szDescripcion,true);
		}
		catch(RojException e)
		{
			System.out.println(iCodigo+": "+szDescripcion);
		}
	}
	
	public void PrintDebug(String szpPath)
	{
RojFileDrv f;
		try
		{
			f= new RojFileDrv();
			f.writeEndFile(szpPath+szFileDebug,iCodigo+": "+szDescripcion,true);
		}
		catch(RojException e)
		{
			System.out.println(iCodigo+": "+szDescripcion);
		}
	}

}
