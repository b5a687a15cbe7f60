package pruebas;

import static org.junit.jupiter.api.Assertions.fail;

import BelriLix.AppArrancar;

import BelsaNex.OpenLinkException;

import OblaVo.OPLCommObject;
import OblaVo.Openlink;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Servidores de las pruebas, arrancados una vez con AppArrancar en puertos libres. */
class Servidores
{
	static Path dir;
	static final Map<String, Integer> puertos = new HashMap<>();

	static synchronized void arrancar() throws Exception
	{
		// dir doubles as the started flag, and synchronized stops two concurrent callers from both
		// starting servers.
		if (dir != null) return;
		Path d = Files.createTempDirectory("servidores");
		Files.writeString(d.resolve("oplinkse.jav"),
			seccion(d, "OPLDEMO1", 1024, 3, 1, 1, 0, 0, "FuncionesPrueba")
			+ seccion(d, "PEQUENO", 100, 2, 0, 0, 1, 1, "FuncionesPrueba")
			+ seccion(d, "UNICO", 1024, 1, 0, 2, 0, 0, "FuncionesPrueba,NoExiste"));
		arrancar(d);
		// Set only after startup succeeds, so a failed start leaves dir null and the next call
		// tries again in a new directory.
		dir = d;
	}

	static String seccion(Path d, String nombre, int buffer, int procesos, int debug, int log, int seguridad,
		int recargar, String librerias) throws Exception
	{
		// puertos must hold the port before the text is built, since OPLPuerto reads it back from
		// the map and enlace relies on it later.
		puertos.put(nombre, puertoLibre());
		return "[" + nombre + "]\nOPLBufferSize=" + buffer + "\nOPLProcesos=" + procesos + "\nOPLPuerto="
			+ puertos.get(nombre) + "\nOPLDescripcion=Prueba " + nombre + "\nOPLDebug=" + debug + "\nOPLDebugFile=" + d
			+ "\nOPLLog=" + log + "\nOPLLogFile=" + d + "\nOPLImport=pruebas\nOPLSeguridad=" + seguridad
			+ "\nOPLRecargar=" + recargar + "\nOPLLibraries=" + librerias + "\n\n";
	}

	// Arranca todos los servidores de d/oplinkse.jav y espera al final del arranque
	static void arrancar(Path d) throws Exception
	{
		Thread t = new Thread(() -> new AppArrancar(d + File.separator).run(new String[0]));
		// A daemon thread lets the JVM exit when the tests end without stopping the servers.
		t.setDaemon(true);
		t.start();
		esperar(() -> Files.exists(d.resolve("oplinkse.arr"))
			&& Files.readString(d.resolve("oplinkse.arr")).contains("starting finished"));
	}

	static int puertoLibre() throws Exception
	{
		// Port 0 lets the OS pick a free port; the socket closes on return so the server can bind
		// it.
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	static String enlace(String servidor) { return enlace(servidor, servidor); }

	static String enlace(String servidor, String nombreEnlace)
	{
		return puertos.get(servidor) + "|127.0.0.1|" + nombreEnlace;
	}

	// OPLCommObject inicializado, conectado al enlace y con logon
	static OPLCommObject com(String servidor, String nombreEnlace) throws Exception
	{
		OPLCommObject oCom = new OPLCommObject();
		oCom.inicializar();
		oCom.setServerToConnect(enlace(servidor, nombreEnlace));
		oCom.logon("pepe", "clave", "");
		return oCom;
	}

	static Openlink cliente() throws OpenLinkException
	{
		Openlink o = new Openlink();
		o.setInit();
		o.of_Logon("", "OP", "pepe", "clave", "");
		return o;
	}

	// Peticion que espera a que haya un hijo libre
	static Openlink peticion(Openlink o, int primitiva, String servidor, String funcion, String datos, int completitud)
		throws Exception
	{
		for (int i = 0; ; i++)
		{
			try
			{
				o.OplinkCl(primitiva, enlace(servidor), funcion, datos, completitud);
				return o;
			}
			catch (OpenLinkException e)
			{
				// Only error 21533210 is retried, up to 51 attempts with about 5 s of sleeps in
				// all; any other error is rethrown at once.
				if (e.getErrorNumber() != 21533210 || i == 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	// Codigo del error de una peticion simple (0 si no hay error)
	static int error(String servidor, String funcion, String datos) throws Exception
	{
		try
		{
			// Each call uses a new logged-on client, with primitive 0 and completeness 1.
			peticion(cliente(), 0, servidor, funcion, datos, 1);
			return 0;
		}
		catch (OpenLinkException e)
		{
			return e.getErrorNumber();
		}
	}

	static String leer(Path p) throws Exception
	{
		// A missing file reads as "", so callers can compare contents without checking existence
		// first.
		return Files.exists(p) ? new String(Files.readAllBytes(p)) : "";
	}

	static void esperar(Callable<Boolean> condicion) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			if (condicion.call()) return;
			Thread.sleep(100);
		}
		fail("No se cumple la condicion esperada");
	}

	// Ejecuta la prueba con otro nivel de Debug en el OPLINKCL_INI de las pruebas
	static void conDebug(int nivel, Callable<Void> prueba) throws Exception
	{
		Path ini = Paths.get(System.getenv("OPLINKCL_INI"));
		String original = Files.readString(ini);
		// Only the literal "Debug=0" is replaced, so an INI with another level runs the test
		// unchanged; finally restores it even when the test fails.
		Files.writeString(ini, original.replace("Debug=0", "Debug=" + nivel));
		try { prueba.call(); }
		finally { Files.writeString(ini, original); }
	}

	// Fichero de debug del cliente: <DirDebFile><carpeta de trabajo>.deb
	static Path debCliente()
	{
		// substring(1) drops the leading '/', so user.dir "/src/app" gives "src_app.deb", relative
		// to the working directory.
		return Paths.get(System.getProperty("user.dir").substring(1).replace('/', '_') + ".deb");
	}
}
