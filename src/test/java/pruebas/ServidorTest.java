/*
 * Server-side tests. They send frames through the client, or over a raw socket, to servers built
 * from configuration sections. They then check return codes, data, log and debug files, the start
 * report and the configuration file. The tests cover start-up with faulty sections, simple and
 * multipart requests, sessions and busy children, errors from user functions, library reload,
 * encryption with a key taken from the environment, process status, configuration writes and
 * internal functions. Log checks poll until the text appears, because the log may be written after
 * the reply.
 */
package pruebas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pruebas.Servidores.cliente;
import static pruebas.Servidores.dir;
import static pruebas.Servidores.enlace;
import static pruebas.Servidores.error;
import static pruebas.Servidores.esperar;
import static pruebas.Servidores.leer;

import BelriLix.AppConfiguracion;

import BelsaNex.OpenLinkEncrypt;
import BelsaNex.OpenLinkException;
import BelsaNex.SrvCfgException;

import OblaVo.OPLCommObject;
import OblaVo.Openlink;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServidorTest
{
	/**
	 * Runs once before any test in this class.
	 */
	@BeforeAll
	static void arrancar() throws Exception { Servidores.arrancar(); }

	@Test
	void s1_arranqueConInformes() throws Exception
	{
		Path d = Files.createTempDirectory("arranque");
		// An earlier start report, which must end up in oplinkse.bka once the servers start.
		Files.writeString(d.resolve("oplinkse.arr"), "ANTERIOR\n");
		// Holding a port open on all interfaces makes the OCUPADO section fail to bind.
		try (ServerSocket ocupado = new ServerSocket(0, 1, InetAddress.getByName("0.0.0.0")))
		{
			// Three sections: a valid one, one with its OPLLog line removed, and one whose port is
			// replaced with the busy port.
			Files.writeString(d.resolve("oplinkse.jav"),
				Servidores.seccion(d, "BUENO", 1024, 1, 0, 2, 0, 0, "FuncionesPrueba")
				+ Servidores.seccion(d, "INCOMPL", 1024, 1, 0, 0, 0, 0, "FuncionesPrueba").replaceAll("OPLLog=.*\n", "")
				+ Servidores.seccion(d, "OCUPADO", 1024, 1, 0, 0, 0, 0, "FuncionesPrueba")
					.replaceAll("OPLPuerto=.*\n", "OPLPuerto=" + ocupado.getLocalPort() + "\n"));
			Servidores.arrancar(d);

			String arr = leer(d.resolve("oplinkse.arr"));
			assertEquals("ANTERIOR\n", leer(d.resolve("oplinkse.bka")));
			assertTrue(arr.contains("Server BUENO started OK in port " + Servidores.puertos.get("BUENO")));
			assertTrue(arr.contains("Error: Server OCUPADO not started in port " + ocupado.getLocalPort()));
			// The incomplete section is skipped: it is absent from the report and is listed in
			// oplinkse.start with error 4.
			assertFalse(arr.contains("INCOMPL "));
			assertTrue(leer(d.resolve("oplinkse.start")).contains("4: No existe OPLLog en [INCOMPL]"));
			// Un primer error en el hijo recien creado se anota en el log y deja libre al hijo
			assertEquals(21021021, assertThrows(OpenLinkException.class,
				() -> cliente().OplinkCl(0, enlace("BUENO"), "OPLINKPS", "x", 3)).getErrorNumber());
			// The code is matched between spaces so that it only matches as a whole field of a log
			// line.
			esperar(() -> leer(d.resolve("BUENO.log")).contains(" 21021021 "));
			Openlink o = Servidores.peticion(cliente(), 0, "BUENO", "OPLINKPS", "arrancado", 1);
			assertEquals("arrancado", o.getReturnData());
			// El servidor saltado no deja huecos en la lista de servidores
			Servidores.peticion(o, 0, "BUENO", "OP00CAPN", "NOEXISTE", 1);
			// 90000501 is the answer for a server name that does not exist.
			assertEquals(90000501, o.getCodeReturn());
		}
	}

	@Test
	void s2_peticionSimpleConLogYDebug() throws Exception
	{
		Openlink o = cliente();
		o.OplinkCl(0, enlace("OPLDEMO1"), "OPLINKPS", "hola", 1);
		assertEquals(90000006, o.getCodeReturn());
		assertEquals("hola", o.getReturnData());
		// The pattern fixes the log line layout: server, user padded with spaces, function,
		// primitive, data length, code and client IP.
		esperar(() -> leer(dir.resolve("OPLDEMO1.log")).matches("(?s).*OPLDEMO1 \\d\\d \\d{5} pepe     OPLINKPS 0  11 3 001 90000006 127\\.0\\.0\\.1 .*"));
		assertTrue(leer(dir.resolve("OPLDEMO1.deb")).contains("OPLINKSH ...........: Recibir cliente"));
		// Tiempo de la funcion en centesimas: unos 30 ms son 00:00.03
		o.of_Logon("", "OP", "tiempo", "clave", "");
		// The data asks the server to run a 0.03 s sleep. The log time is in hundredths, so 00 to
		// 19 is accepted to allow for delay.
		o.OplinkCl(0, enlace("OPLDEMO1"), "OP004EXE", "BOSPsleep 0.03", 1);
		esperar(() -> leer(dir.resolve("OPLDEMO1.log")).contains(" tiempo   OP004EXE "));
		assertTrue(leer(dir.resolve("OPLDEMO1.log")).matches("(?s).* tiempo   OP004EXE [^\n]* 00:00\\.[01]\\d .*"));
	}

	@Test
	void s2_nivelesDeLog() throws Exception
	{
		// UNICO logs only errors: the code for the missing function appears and the successful
		// OPLINKPS does not, while PEQUENO writes no log at all.
		Servidores.peticion(cliente(), 0, "UNICO", "OPLINKPS", "bien", 1);
		assertEquals(22522900, error("UNICO", "FALTA", ""));
		cliente().OplinkCl(0, enlace("PEQUENO"), "OPLINKPS", "bien", 1);
		esperar(() -> leer(dir.resolve("UNICO.log")).contains(" 22522900 "));
		assertFalse(leer(dir.resolve("UNICO.log")).contains("OPLINKPS"));
		assertFalse(Files.exists(dir.resolve("PEQUENO.log")));
	}

	@Test
	void s3_funcionDeUsuario() throws Exception
	{
		Openlink o = cliente();
		o.OplinkCl(0, enlace("OPLDEMO1"), "USUARIO", "", 1);
		assertEquals(90000004, o.getCodeReturn());
		// USUARIO returns the user name the client logged on with.
		assertEquals("pepe", o.getReturnData());
	}

	@Test
	void s3_s6_erroresDeLaFuncion() throws Exception
	{
		// An unknown function gives 21000082 on OPLDEMO1 but 22522900, class not found, on UNICO.
		assertEquals(21000082, error("OPLDEMO1", "NOEXISTE", ""));
		assertEquals(22522900, error("UNICO", "NOEXISTE", ""));
		// A non-OpenLink exception gives 21529005, and an OpenLinkException keeps its own number.
		// The SQL error ORA-00942 comes back as 21700942, a return code of 5 as 21521023, and an
		// oversize record as 23312345.
		assertEquals(21529005, error("OPLDEMO1", "FALLAR", "otro"));
		assertEquals(31000001, error("OPLDEMO1", "FALLAR", "OPL"));
		assertEquals(21700942, error("OPLDEMO1", "FALLAR", "SQL"));
		assertEquals(21521023, error("OPLDEMO1", "FALLAR", "RC"));
		assertEquals(23312345, error("OPLDEMO1", "FALLAR", "REC"));
		OpenLinkException e = assertThrows(OpenLinkException.class,
			() -> cliente().OplinkCl(0, enlace("OPLDEMO1"), "FALLAR", "OPL", 1));
		// The function's own text reaches the client as the description.
		assertEquals("Error propio", e.getDescription());
	}

	@Test
	void s3_s9_libreriaEnCLASSPATHYClaveConJavaArrancar() throws Exception
	{
		// java_arrancar.sh con OPENLINK_HOME en una carpeta temporal, la libreria de usuario en CLASSPATH
		// (tras una entrada vacia) y una clave propia en OPENLINK_CLAVE
		Path d = Files.createTempDirectory("guion");
		// The project root is the parent of the working directory; the start script and the
		// compiled classes are taken from there.
		Path raiz = Paths.get(System.getProperty("user.dir")).getParent();
		Files.createDirectories(d.resolve("adm"));
		Files.createDirectories(d.resolve("target"));
		// The symlink lets the script find the classes under the temporary OPENLINK_HOME.
		Files.createSymbolicLink(d.resolve("target/classes"), raiz.resolve("target/classes"));
		Files.writeString(d.resolve("adm/oplinkse.jav"), Servidores.seccion(d, "GUION", 1024, 2, 0, 0, 0, 0, "FuncionesPrueba"));
		ProcessBuilder pb = new ProcessBuilder("sh", raiz.resolve("java_arrancar.sh").toString()).directory(d.toFile());
		pb.environment().put("OPENLINK_HOME", d.toString());
		pb.environment().put("OPENLINK_CLAVE", "CLAVE DE PRUEBA1");
		// The leading separator makes the first CLASSPATH entry empty. The test classes hold the
		// user library, and the crypto provider's jar is added after them.
		pb.environment().put("CLASSPATH", File.pathSeparator + raiz.resolve("target/test-classes") + File.pathSeparator
			+ Paths.get(BouncyCastleProvider.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		Process p = pb.redirectErrorStream(true).redirectOutput(d.resolve("salida.txt").toFile()).start();
		try
		{
			// Wait for the start report to say that starting has finished before connecting.
			esperar(() -> leer(d.resolve("oplinkse.arr")).contains("starting finished"));
			Openlink o = cliente();
			// The timeout turns a server that never answers into a failure instead of a hang.
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> o.OplinkCl(0, enlace("GUION", "BUENO"), "USUARIO", "", 1));
			assertEquals("pepe", o.getReturnData());
			// Con la clave por defecto el servidor no entiende la trama: responde con un error, no con lo anterior
			assertEquals(13221030, assertThrows(OpenLinkException.class,
				() -> cliente().OplinkCl(0, enlace("GUION", "CIFRADO"), "USUARIO", "", 1)).getErrorNumber());

			// Trama cifrada con la clave del servidor, respondida con la misma
			OpenLinkEncrypt oCifrado = new OpenLinkEncrypt();
			// The same key that the server was given through the environment.
			oCifrado.setKey("CLAVE DE PRUEBA1".getBytes());
			oCifrado.setRijndael();
			byte[] b = "0,BUENO,pepe,clave,00000000,USUARIO,0,1|".getBytes();
			// CFB8 keeps the length unchanged, so the ciphertext length can go straight into the
			// header.
			oCifrado.encryptRijndael(b, b.length, true);
			try (Socket s = new Socket("127.0.0.1", Servidores.puertos.get("GUION")))
			{
				// A leading 4 where plain frames use 0; the length counts the 6 header bytes plus
				// the body.
				s.getOutputStream().write(String.format("4%05d", 6 + b.length).getBytes());
				s.getOutputStream().write(b);
				// readAllBytes returns once the server closes the connection.
				byte[] r = s.getInputStream().readAllBytes();
				// The 6-byte reply header is in clear. Only the rest is decrypted, with the same
				// key and a new zero vector for each call.
				byte[] bDatos = Arrays.copyOfRange(r, 6, r.length);
				oCifrado.encryptRijndael(bDatos, bDatos.length, false);
				assertEquals("3,90000004,1|pepe", new String(bDatos));
			}
		}
		finally { p.destroy(); }
	}

	@Test
	void s4_recargaDeLaLibreria() throws Exception
	{
		// A new client each time; the static counter being 1 on both rounds shows it does not
		// survive between requests on PEQUENO.
		for (int i = 0; i < 2; i++)
		{
			Openlink o = cliente();
			o.OplinkCl(0, enlace("PEQUENO"), "CONTAR", "", 1);
			assertEquals("1,1", o.getReturnData());
		}
	}

	@Test
	void s5_sesionConElMismoObjeto() throws Exception
	{
		Openlink o = cliente();
		// Primitive 1 opens a session that keeps one function object, so both counters rise across
		// primitives 1, 2 and 3.
		o.OplinkCl(1, enlace("OPLDEMO1"), "CONTAR", "", 1);
		assertTrue(o.getReturnData().endsWith(",1"));
		o.OplinkCl(2, enlace("OPLDEMO1"), "CONTAR", "", 1);
		assertTrue(o.getReturnData().endsWith(",2"));
		o.OplinkCl(3, enlace("OPLDEMO1"), "CONTAR", "", 1);
		assertTrue(o.getReturnData().endsWith(",3"));
		// A session is reopened so that primitive 4 has one to end. After primitive 4 the client
		// clears its state without reading a reply, which gives code 0.
		o.OplinkCl(1, enlace("OPLDEMO1"), "CONTAR", "", 1);
		o.OplinkCl(4, enlace("OPLDEMO1"), "CONTAR", "", 1);
		assertEquals(0, o.getCodeReturn());
	}

	@Test
	void s5_erroresDeSesionLiberanElHijo() throws Exception
	{
		OpenLinkException e = assertThrows(OpenLinkException.class,
			() -> Servidores.peticion(cliente(), 0, "UNICO", "OPLINKPS", "x", 3));
		assertEquals(21021021, e.getErrorNumber());
		// A plain request returning 0 afterwards shows that the only child of UNICO was released.
		assertEquals(0, error("UNICO", "OPLINKPS", "libre"));

		// La primitiva 5 como primera trama
		e = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(OpenLinkException.class,
			() -> Servidores.peticion(cliente(), 5, "UNICO", "OPLINKPS", "x", 1)));
		assertEquals(21021022, e.getErrorNumber());
		assertEquals(0, error("UNICO", "OPLINKPS", "libre"));

		// Primitive 0 inside an open session is a wrong sequence (21021022). The failure closes
		// the connection, which must free the child.
		Openlink o = Servidores.peticion(cliente(), 1, "UNICO", "CONTAR", "", 1);
		e = assertThrows(OpenLinkException.class, () -> o.OplinkCl(0, enlace("UNICO"), "CONTAR", "", 1));
		assertEquals(21021022, e.getErrorNumber());
		assertEquals(0, error("UNICO", "OPLINKPS", "libre"));
	}

	@Test
	void s6_peticionPorPartes() throws Exception
	{
		Openlink o = cliente();
		// Completeness 2 sends the first part. The answer carries completeness 0, so the client
		// keeps the connection open for the next part.
		o.OplinkCl(0, enlace("PEQUENO"), "OPLINKPS", "abc", 2);
		assertEquals(0, o.getComp());
		// Primitive 5 with completeness 1 sends the last part, and the server answers with both
		// parts joined.
		o.OplinkCl(5, enlace("PEQUENO"), "OPLINKPS", "def", 1);
		assertEquals(90000006, o.getCodeReturn());
		assertEquals("abcdef", o.getReturnData());

		// El cliente abandona una respuesta por bloques: el log anota el error del envio
		o.OplinkCl(0, enlace("OPLDEMO1"), "LARGO", "x".repeat(50), 0);
		assertEquals(0, o.getComp());
		o.setInit();
		esperar(() -> leer(dir.resolve("OPLDEMO1.log")).lines().anyMatch(l -> l.contains(" LARGO ") && l.contains(" 23510040 ")));
	}

	@Test
	void s7_oplinksxDentroDeLaFuncion() throws Exception
	{
		Openlink o = cliente();
		// The function asks the client for more data: the first answer has completeness 0. The
		// client's primitive 5 reply lets the function finish with 90000008.
		o.OplinkCl(0, enlace("OPLDEMO1"), "OPLINKPX", "", 0);
		assertEquals(0, o.getComp());
		assertEquals("Vengo de Función Auxiliar OPLINKSX", o.getReturnData());
		o.OplinkCl(5, enlace("OPLDEMO1"), "OPLINKPX", "respuesta", 1);
		assertEquals(90000008, o.getCodeReturn());
		assertEquals("Vengo de la función OPLINKPX", o.getReturnData());
	}

	@Test
	void s8_hijosOcupados() throws Exception
	{
		// UNICO has a single child. An open session holds it, so a second client is refused with
		// 21533210.
		Openlink o = Servidores.peticion(cliente(), 1, "UNICO", "CONTAR", "", 1);
		OpenLinkException e = assertThrows(OpenLinkException.class,
			() -> cliente().OplinkCl(0, enlace("UNICO"), "OPLINKPS", "x", 1));
		assertEquals(21533210, e.getErrorNumber());
		// El servidor cierra la conexion del cliente rechazado
		try (Socket s = new Socket("127.0.0.1", Servidores.puertos.get("UNICO")))
		{
			// Five seconds, so the read fails instead of hanging if the server leaves the socket
			// open.
			s.setSoTimeout(5000);
			assertTrue(new String(s.getInputStream().readAllBytes()).endsWith("21533210,1|Servidores hijos ocupados"));
		}
		// Primitive 4 ends the session and frees the child for later tests.
		o.OplinkCl(4, enlace("UNICO"), "CONTAR", "", 1);
	}

	@Test
	void s9_tramasCifradas() throws Exception
	{
		Openlink o = cliente();
		// The CIFRADO client section turns encryption on, and the server's debug file must report
		// it.
		o.OplinkCl(0, enlace("OPLDEMO1", "CIFRADO"), "OPLINKPS", "secreto", 1);
		assertEquals("secreto", o.getReturnData());
		assertTrue(leer(dir.resolve("OPLDEMO1.deb")).contains("Encriptacion ....: true"));
	}

	@Test
	void s10_estadoDeLosProcesos() throws Exception
	{
		Openlink o = cliente();
		o.OplinkCl(0, enlace("OPLDEMO1"), "OP00CAPN", "OPLDEMO1", 1);
		assertEquals(0, o.getCodeReturn());
		// 3 rows of 116 characters, 348 in all, for the processes of OPLDEMO1.
		assertEquals(3 * 116, o.getReturnData().length());
		assertTrue(o.getReturnData().contains("OP00CAPNpepe"));
		o.OplinkCl(0, enlace("OPLDEMO1"), "OP00CAPN", "NOEXISTE", 1);
		assertEquals(90000501, o.getCodeReturn());
	}

	@Test
	void s11_configuracionYLog() throws Exception
	{
		// Pipe-separated fields after the server name; the first four are written as
		// OplBufferSize, OplProcesos, OplPuerto and OplDescripcion.
		String datos = "|100|2|9000|Nuevo|0|0|/tmp|1|/tmp|pruebas|0|FuncionesPrueba|";
		cliente().OplinkCl(0, enlace("OPLDEMO1"), "OP001PRN", "NUEVO1" + datos, 1);
		cliente().OplinkCl(0, enlace("OPLDEMO1"), "OP003PRN", "NUEVO3" + datos, 1);
		// The written configuration is read from FichArr.txt in the working directory.
		String fich = leer(Paths.get("FichArr.txt"));
		assertTrue(fich.contains("[NUEVO1]\nOplBufferSize=100\nOplProcesos=2\nOplPuerto=9000\nOplDescripcion=Nuevo"));
		assertTrue(fich.contains("[NUEVO3]") && fich.contains("OplLibraries=FuncionesPrueba"));
		assertTrue(leer(dir.resolve("OPLDEMO1.tmp")).contains("(OP003PRN):FuncionesPrueba"));

		Openlink o = cliente();
		o.OplinkCl(0, enlace("OPLDEMO1"), "OP004PRN", "", 1);
		// The listing starts with OPLDEMO1's fields in the same pipe layout and also holds UNICO.
		assertTrue(o.getReturnData().startsWith("OPLDEMO1|1024|3|" + Servidores.puertos.get("OPLDEMO1") + "|Prueba OPLDEMO1|0|1|"));
		assertTrue(o.getReturnData().contains("|UNICO|1024|1|"));

		esperar(() -> leer(dir.resolve("OPLDEMO1.log")).contains(" pepe     OP004PRN "));
		// The log query is the server name, today's date as yyyyMMdd, the user padded to 8
		// characters and two more characters; records come back 69 characters long.
		String hoy = new SimpleDateFormat("yyyyMMdd").format(new Date());
		OPLCommObject oCom = Servidores.com("OPLDEMO1", "OPLDEMO1");
		oCom.setFunction("OP004LGN", 3, 69);
		oCom.setStringToSend("OPLDEMO1" + hoy + "pepe    00");
		oCom.update(3);
		// A record for this user and OP004PRN proves the earlier request was logged.
		assertTrue(oCom.getRecords().stream().anyMatch(r -> r.toString().startsWith("pepe    OP004PRN011000000000013")));
	}

	@Test
	void s12_funcionesInternas() throws Exception
	{
		cliente().OplinkCl(0, enlace("OPLDEMO1"), "OPLINKFP", "linea12", 1);
		assertTrue(leer(Paths.get("pruebaFP.txt")).endsWith("linea12"));
		// OPLINKNS is available on OPLDEMO1 but not found on PEQUENO.
		assertEquals(0, error("OPLDEMO1", "OPLINKNS", ""));
		assertEquals(21000082, error("PEQUENO", "OPLINKNS", ""));
		// OPLINKRC reloads the named library, so the load counter must rise by exactly one.
		int cargas = Integer.getInteger("pruebas.cargas", 0);
		cliente().OplinkCl(0, enlace("OPLDEMO1"), "OPLINKRC", "FuncionesPrueba", 1);
		assertEquals(cargas + 1, Integer.getInteger("pruebas.cargas"));
	}

	@Test
	void s13_funcionesXML() throws Exception
	{
		Openlink o = cliente();
		// A split with limit -1 yields one more piece than there are occurrences, e.g. 2
		// occurrences give 3. One more piece after the call shows the function was looked up
		// again.
		int iVeces = leer(dir.resolve("OPLDEMO1.deb")).split("encontrada : XMLSAMPL", -1).length;
		o.OplinkCl(0, enlace("OPLDEMO1"), "XMLSAMPL", "<a><b>hola</b></a>", 1);
		assertEquals(90000002, o.getCodeReturn());
		assertEquals(iVeces + 1, leer(dir.resolve("OPLDEMO1.deb")).split("encontrada : XMLSAMPL", -1).length);
		// The data is a function name followed by XML; OPLINKPS echoes the XML back.
		o.OplinkCl(0, enlace("OPLDEMO1"), "XML001OP", "OPLINKPS<a>x</a>", 1);
		assertEquals(90000006, o.getCodeReturn());
		assertEquals("<a>x</a>", o.getReturnData());
		// Malformed XML makes the function fail with 21529005.
		assertEquals(21529005, error("OPLDEMO1", "XMLSAMPL", "<a>"));
	}

	@Test
	void s14_pasarelaConElUsuarioDelLlamante() throws Exception
	{
		Openlink o = cliente();
		// PASARELA calls USUARIO on UNICO from inside the function, and the answer must be the
		// original caller's user.
		Servidores.peticion(o, 0, "OPLDEMO1", "PASARELA", enlace("UNICO", "OPLDEMO1"), 1);
		assertEquals(90000003, o.getCodeReturn());
		assertEquals("pepe", o.getReturnData());
	}

	@Test
	void s15_appConfiguracion() throws Exception
	{
		Path d = Files.createTempDirectory("cfg");
		// Two configuration files: oplinkse.jav is read first, and setFile switches to the other
		// one.
		Files.writeString(d.resolve("oplinkse.jav"), "[SRV1]\nOPLPuerto=9000\n");
		Files.writeString(d.resolve("otro.jav"), "[SRV2]\nOPLPuerto=7\n");
		AppConfiguracion c = new AppConfiguracion(new String[0], d + "/");
		assertEquals("SRV1", c.readFirstSrvName());
		c.writeSrvField("SRV1", "OPLPuerto", 9001);
		c.writeSrvField("SRV1", "OPLDescripcion", "Nuevo");
		assertEquals(9001, c.readSrvIntField("SRV1", "OPLPuerto"));
		assertEquals("Nuevo", c.readSrvStrField("SRV1", "OPLDescripcion"));
		c.setFile(d.toString(), "otro.jav");
		assertEquals(7, c.readSrvIntField("SRV2", "OPLPuerto"));
		// A missing field and a missing file both raise SrvCfgException.
		assertThrows(SrvCfgException.class, () -> c.readSrvIntField("SRV2", "OPLLog"));
		assertThrows(SrvCfgException.class, () -> c.setFile(d.toString(), "falta.jav"));
	}
}
