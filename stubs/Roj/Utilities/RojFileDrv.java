// Sustituto de la libreria Roj.Utilities del fabricante (ningun registro la sirve):
// ficheros de texto (juego de caracteres de la plataforma, lineas terminadas en "\n"),
// lectura por bloques y ficheros de perfil ("[Seccion]" y "clave=valor", sin distinguir
// mayusculas en los nombres; las lineas vacias y las que empiezan por ';' se ignoran).
package Roj.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RojFileDrv
{
	private InputStream oLectura;	// Fichero abierto con openReadFile

	public boolean verifyFile(String szpFichero) { return new File(szpFichero).isFile(); }

	public boolean verifyWriteDir(String szpDir)
	{
		File oDir = new File(szpDir);
		return oDir.isDirectory() && oDir.canWrite();
	}

	// Anyade el texto al final del fichero (y un salto si bpSalto), creandolo si no existe
	public void writeEndFile(String szpFichero, String szpTexto, boolean bpSalto) throws RojException
	{
		try (Writer oFichero = new FileWriter(szpFichero, true))
		{
			oFichero.write(szpTexto);
			if (bpSalto) oFichero.write("\n");
		}
		catch (IOException e)
		{
			throw new RojException(1, "No se puede escribir en " + szpFichero + ": " + e.getMessage());
		}
	}

	public void renameFile(String szpOrigen, String szpDestino, boolean bpReemplazar) throws RojException
	{
		try
		{
			if (bpReemplazar)
				Files.move(Paths.get(szpOrigen), Paths.get(szpDestino), StandardCopyOption.REPLACE_EXISTING);
			else
				Files.move(Paths.get(szpOrigen), Paths.get(szpDestino));
		}
		catch (IOException e)
		{
			throw new RojException(2, "No se puede renombrar " + szpOrigen + ": " + e);
		}
	}

	public void deleteFile(String szpFichero) throws RojException
	{
		try { Files.delete(Paths.get(szpFichero)); }
		catch (IOException e) { throw new RojException(3, "No se puede borrar " + szpFichero + ": " + e); }
	}

	public void openReadFile(String szpFichero) throws RojException
	{
		try { oLectura = new FileInputStream(szpFichero); }
		catch (IOException e) { throw new RojException(4, "No se puede abrir " + szpFichero + ": " + e.getMessage()); }
	}

	// Llena hasta ipBytes bytes y devuelve cuantos ha leido (menos solo al final, 0 despues)
	public int readFile(byte[] bpDatos, int ipBytes) throws RojException
	{
		try { return oLectura.readNBytes(bpDatos, 0, ipBytes); }
		catch (IOException e) { throw new RojException(5, "Error de lectura: " + e.getMessage()); }
	}

	public void closeReadFile() throws RojException
	{
		try { oLectura.close(); }
		catch (IOException e) { throw new RojException(6, "Error al cerrar: " + e.getMessage()); }
	}

	public int getNumSections(String szpFichero) throws RojException
	{
		return getPrivateProfileSectionNames(szpFichero).size();
	}

	public Vector getPrivateProfileSectionNames(String szpFichero) throws RojException
	{
		Vector vSecciones = new Vector();
		for (String szLinea : leerLineas(szpFichero))
		{
			String szSeccion = seccion(szLinea);
			if (szSeccion != null) vSecciones.addElement(szSeccion);
		}
		return vSecciones;
	}

	public String getPrivateProfileString(String szpFichero, String szpSeccion, String szpClave) throws RojException
	{
		List<String> aLineas = leerLineas(szpFichero);
		int iClave = buscar(aLineas, szpSeccion, szpClave)[2];
		if (iClave < 0)
			throw new RojException(7, "No existe " + szpClave + " en [" + szpSeccion + "] de " + szpFichero);
		String szLinea = aLineas.get(iClave);
		return szLinea.substring(szLinea.indexOf('=') + 1).trim();
	}

	public int getPrivateProfileInt(String szpFichero, String szpSeccion, String szpClave) throws RojException
	{
		String szValor = getPrivateProfileString(szpFichero, szpSeccion, szpClave);
		try { return Integer.parseInt(szValor); }
		catch (NumberFormatException e) { throw new RojException(8, szpClave + " no es numerico: " + szValor); }
	}

	// Pone la clave, anyadiendo el fichero, la seccion o la clave si faltan
	public void writePrivateProfile(String szpFichero, String szpSeccion, String szpClave, String szpValor) throws RojException
	{
		List<String> aLineas = verifyFile(szpFichero) ? new ArrayList<>(leerLineas(szpFichero)) : new ArrayList<>();
		int[] aPos = buscar(aLineas, szpSeccion, szpClave);
		String szLinea = szpClave + "=" + szpValor;
		if (aPos[2] >= 0)
			aLineas.set(aPos[2], szLinea);
		else if (aPos[0] >= 0)
			aLineas.add(aPos[1], szLinea);
		else
		{
			aLineas.add("[" + szpSeccion + "]");
			aLineas.add(szLinea);
		}
		try { Files.write(Paths.get(szpFichero), (String.join("\n", aLineas) + "\n").getBytes()); }
		catch (IOException e) { throw new RojException(9, "No se puede escribir en " + szpFichero + ": " + e.getMessage()); }
	}

	public void writePrivateProfile(String szpFichero, String szpSeccion, String szpClave, int ipValor) throws RojException
	{
		writePrivateProfile(szpFichero, szpSeccion, szpClave, String.valueOf(ipValor));
	}

	private List<String> leerLineas(String szpFichero) throws RojException
	{
		try { return Files.readAllLines(Paths.get(szpFichero), Charset.defaultCharset()); }
		catch (IOException e) { throw new RojException(10, "No se puede leer " + szpFichero + ": " + e); }
	}

	// Nombre de la seccion si la linea es "[Seccion]", si no null
	private static String seccion(String szpLinea)
	{
		String szLinea = szpLinea.trim();
		if (szLinea.startsWith("[") && szLinea.endsWith("]"))
			return szLinea.substring(1, szLinea.length() - 1).trim();
		return null;
	}

	// Devuelve la linea de la seccion, la del fin de la seccion y la de la clave (-1 si faltan)
	private static int[] buscar(List<String> aLineas, String szpSeccion, String szpClave)
	{
		int iSeccion = -1, iFin = aLineas.size(), iClave = -1;
		for (int i = 0; i < aLineas.size(); i++)
		{
			String szSeccion = seccion(aLineas.get(i));
			String szLinea = aLineas.get(i).trim();
			int iIgual = szLinea.indexOf('=');
			if (szSeccion != null)
			{
				if (iSeccion >= 0) { iFin = i; break; }
				if (szSeccion.equalsIgnoreCase(szpSeccion)) iSeccion = i;
			}
			else if (iSeccion >= 0 && iClave < 0 && !szLinea.startsWith(";") && iIgual > 0
					&& szLinea.substring(0, iIgual).trim().equalsIgnoreCase(szpClave))
				iClave = i;
		}
		return new int[] { iSeccion, iFin, iClave };
	}
}
