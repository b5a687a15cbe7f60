/*
 * Describes a server failure by a numeric code and an optional detail text, and reports it as one
 * line through RojFileDrv, or on the console when that throws RojException. Codes 40000001 to
 * 40000003 select a fixed description and any other code gets a generic one; the detail, when
 * present, is appended in parentheses.
 */
package BelsaNex;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;

public class SrvException extends Exception
{
	private String DescripComp;
	private boolean bDescripComp=false;
	/**
	 * Indexed by code minus 40000001, so entry order fixes which code each text describes.
	 */
	private String[] szDescripcion=
		{	"No se puede acceder al fichero de configuración",
			"Error al crear el socket de conexiones",
			"Error al intentar aceptar conexiones a través del socket"
		};
	private int iCodigo;
	private String szFileDebug="oplinkse.start";
	
	public SrvException(int ipCodigo)
	{
		iCodigo=ipCodigo;
	}
	
	/**
	 * A null Descrip throws NullPointerException here.
	 */
	public SrvException(int ipCodigo, String Descrip)
	{
		iCodigo=ipCodigo;
		bDescripComp=true;
		DescripComp=new String(Descrip);
	}

	
	public void EnviarError()
	{
		System.out.println("Enviando error: "+iCodigo);
	}
	
	public void PrintDebug()
	{
		String szFile;
		String szPath=null;
		
		try
		{
			// If reading either property fails, the catch falls back to the bare file name.
			szPath=new String(System.getProperty("user.dir"));
			szFile=new String(szPath+System.getProperty("file.separator")+szFileDebug);
		}
		catch(Exception e)
		{
			szFile=szFileDebug;
		}
		try
		{
			// For example, 40000002 gives n_err 1, producing "40000002: Error al crear el socket
			// de conexiones"; 40000000 gives -1 and takes the generic text.
			int n_err=iCodigo-40000000-1;
			RojFileDrv f= new RojFileDrv();
			if (n_err>=0 && n_err<szDescripcion.length)
			{
				if (bDescripComp)
					f.writeEndFile(szFile,iCodigo+": "+szDescripcion[n_err]+" ("+DescripComp+")",true);
				else
					f.writeEndFile(szFile,iCodigo+": "+szDescripcion[n_err],true);
			}
			else
			{
				if (bDescripComp)
					f.writeEndFile(szFile,iCodigo+": "+"No existe descripción para este error"+" ("+DescripComp+")",true);
				else
					f.writeEndFile(szFile,iCodigo+": "+"No existe descripción para este error",true);
			}
		}
		catch(RojException e)
		{
			// The console fallback repeats the same range check and message layout as the file
			// branch.
			int n_err=iCodigo-40000000-1;
			if (n_err>=0 && n_err<szDescripcion.length)
			{
				if (bDescripComp)
					System.out.println(iCodigo+": "+szDescripcion[n_err]+" ("+DescripComp+")");
				else
					System.out.println(iCodigo+": "+szDescripcion[n_err]);
			}
			else
			{
				if (bDescripComp)
					System.out.println(iCodigo+": "+"No existe descripción para este error"+" ("+DescripComp+")");
				else
					System.out.println(iCodigo+": "+"No existe descripción para este error");
			}
		}
	}
	
	/**
	 * Unlike the overload above, szpPath is the complete file name and nothing is appended to it.
	 */
	public void PrintDebug(String szpPath)
	{
		try
		{
			int n_err=iCodigo-40000000-1;
			RojFileDrv f= new RojFileDrv();
			if (n_err>=0 && n_err<szDescripcion.length)
			{
				if (bDescripComp)
					f.writeEndFile(szpPath,iCodigo+": "+szDescripcion[n_err]+" ("+DescripComp+")",true);
				else
					f.writeEndFile(szpPath,iCodigo+": "+szDescripcion[n_err],true);
			}
			else
			{
				if (bDescripComp)
					f.writeEndFile(szpPath,iCodigo+": "+"No existe descripción para este error"+" ("+DescripComp+")",true);
				else
					f.writeEndFile(szpPath,iCodigo+": "+"No existe descripción para este error",true);
			}
		}
		catch(RojException e)
		{
			int n_err=iCodigo-40000000-1;
			if (n_err>=0 && n_err<szDescripcion.length)
			{
				if (bDescripComp)
					System.out.println(iCodigo+": "+szDescripcion[n_err]+" ("+DescripComp+")");
				else
					System.out.println(iCodigo+": "+szDescripcion[n_err]);
			}
			else
			{
				if (bDescripComp)
					System.out.println(iCodigo+": "+"No existe descripción para este error"+" ("+DescripComp+")");
				else
					System.out.println(iCodigo+": "+"No existe descripción para este error");
			}
		}
	}
	
	/**
	 * Overrides Exception.getMessage with the detail text, which is null when the exception was
	 * built from the code alone.
	 */
	public String getMessage(){return DescripComp;}

}
