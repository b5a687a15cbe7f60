/*
 * User functions for the tests, called by name. Each one reads the request from the service object
 * and sets the reply data and usually a return code. The static counter lasts as long as the
 * loaded class and the instance counter as long as one object. This lets tests tell reuse of an
 * object apart from a new object, and both apart from a reload of the class.
 */
package pruebas;

import BelsaNex.OpenLinkException;
import BelsaNex.OplFunServices;

import OblaVo.Openlink;

import java.sql.SQLException;
import java.util.Vector;

/** Libreria de usuario de las pruebas (OPLImport pruebas, OPLLibraries FuncionesPrueba). */
public class FuncionesPrueba
{
	/**
	 * Rises on every CONTAR call for as long as this class stays loaded.
	 */
	private static int iEstatico = 0;
	private int iInstancia = 0;

	// Cuenta las cargas de la clase, para OPLINKRC
	static
	{
		// Counts class initialisations in a system property, so each new load of the class raises
		// it by one.
		System.setProperty("pruebas.cargas", String.valueOf(Integer.getInteger("pruebas.cargas", 0) + 1));
	}

	public void CONTAR(OplFunServices s) throws Exception
	{
		s.setDataSend((++iEstatico) + "," + (++iInstancia));
		s.setReturnCode(90000001);
	}

	public void INSERTAR(OplFunServices s) throws Exception
	{
		Vector v = s.getRecords(10);
		// Count and last record, e.g. "25:registro25" for 25 records of 10.
		s.setDataSend(v.size() + ":" + v.lastElement());
		s.setReturnCode(90000002);
	}

	public void LARGO(OplFunServices s) throws Exception
	{
		s.setDataSend(s.getDataRec().repeat(25));
	}

	public void USUARIO(OplFunServices s) throws Exception
	{
		s.setDataSend(s.getUser());
		s.setReturnCode(90000004);
	}

	public void PASARELA(OplFunServices s) throws Exception
	{
		Openlink o = s.getOpenLinkClient();
		// The received data is used as the link for a nested call from inside the function.
		o.OplinkCl(0, s.getDataRec(), "USUARIO", "", 1);
		s.setDataSend(o.getReturnData());
		s.setReturnCode(90000003);
	}

	public void FALLAR(OplFunServices s) throws Exception
	{
		switch (s.getDataRec())
		{
			case "OPL": throw new OpenLinkException(31000001, "Error propio");
			case "SQL": throw new SQLException("ORA-00942: tabla inexistente");
			case "RC": s.setReturnCode(5); break;
			// A record size one above the buffer size, which the server reports as 23312345.
			case "REC": s.setRecordSize(s.getBufferSize() + 1); break;
			default: throw new IllegalStateException("Fallo de prueba");
		}
	}
}
