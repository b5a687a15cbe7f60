/*
 * JUnit tests of the client side. Each test builds a client object for a configured link after a
 * one-time setup. It then exchanges requests with the servers and checks return codes, received
 * data, record splitting, error numbers and trace files. One test acts as an EBCDIC host itself on
 * a loopback socket, to check conversion in both directions and a reply header that arrives in
 * pieces.
 */
package pruebas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pruebas.Servidores.com;
import static pruebas.Servidores.dir;
import static pruebas.Servidores.enlace;

import BelsaNex.OpenLinkException;

import OblaVo.ClActividad;
import OblaVo.OPLCommObject;
import OblaVo.Openlink;
import OblaVo.OplinkTCPIP;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClienteTest
{
	/**
	 * Runs once before any test in this class.
	 */
	@BeforeAll
	static void arrancar() throws Exception { Servidores.arrancar(); }

	@Test
	void c1_conexionConLosParametrosDelEnlace() throws Exception
	{
		// Checks that the object was created with the expected link and a return code of 0.
		OPLCommObject oCom = com("PEQUENO", "PEQUENO");
		assertEquals(enlace("PEQUENO"), oCom.getServerToConnect());
		assertEquals(0, oCom.getReturnCode());
		// A link whose section is missing from the client configuration fails while its parameters
		// are read. A link with a non-numeric port and no third field fails while it is split.
		assertEquals(11521011, assertThrows(OpenLinkException.class,
			() -> oCom.setServerToConnect(enlace("PEQUENO", "SINSECCION"))).getErrorNumber());
		assertEquals(11521010, assertThrows(OpenLinkException.class,
			() -> oCom.setServerToConnect("puerto|127.0.0.1")).getErrorNumber());
	}

	@Test
	void c2_altaBajaYModificacion() throws Exception
	{
		OPLCommObject oCom = com("PEQUENO", "PEQUENO");
		StringBuilder sb = new StringBuilder();
		// 25 records of 10 characters, registro01 to registro25, 250 characters in all.
		for (int i = 1; i <= 25; i++) sb.append(String.format("registro%02d", i));
		oCom.setFunction("INSERTAR", 0, 10);
		oCom.setStringToSend(sb.toString());
		oCom.update(0);
		// INSERTAR answers with the record count, a colon and the last record, under code
		// 90000002.
		assertEquals(90000002, oCom.getReturnCode());
		assertEquals("25:registro25", oCom.getStringRecv());
		// Types 1 and 2 both go to the echo function, which answers 90000006.
		for (int iTipo = 1; iTipo <= 2; iTipo++)
		{
			oCom.setFunction("OPLINKPS", iTipo, 10);
			oCom.setStringToSend("registro01");
			oCom.update(iTipo);
			assertEquals(90000006, oCom.getReturnCode());
		}
		// Type 9 is rejected with 11640001 before anything is sent.
		assertEquals(11640001, assertThrows(OpenLinkException.class, () -> oCom.setFunction("X", 9, 10)).getErrorNumber());
		// The following update(0) must fail with 11640007, and the description of that error is
		// checked as well.
		OpenLinkException e = assertThrows(OpenLinkException.class, () -> oCom.update(0));
		assertEquals(11640007, e.getErrorNumber());
		assertTrue(e.getDescription().contains("No hay datos a enviar"));
	}

	@Test
	void c3_recuperarRegistros() throws Exception
	{
		OPLCommObject oCom = com("OPLDEMO1", "OPLDEMO1");
		oCom.setFunction("OPLINKPS", 3, 10);
		oCom.setStringToSend("registro01registro02registro03");
		oCom.update(3);
		assertEquals(90000006, oCom.getReturnCode());
		assertEquals("registro01registro02registro03", oCom.getStringRecv());
		// 30 received characters with a record size of 10 give three records; index 1 is the
		// second one.
		assertEquals(3, oCom.getRecords().size());
		assertEquals("registro02", oCom.getRecords().get(1));
	}

	@Test
	void c3_s6_respuestaEnBloques() throws Exception
	{
		OPLCommObject oCom = com("PEQUENO", "PEQUENO");
		oCom.setFunction("LARGO", 3, 10);
		oCom.setStringToSend("0123456789");
		oCom.update(3);
		// LARGO repeats the 10 received characters 25 times, 250 in all. They are joined into one
		// string and then split into 25 records of 10.
		assertEquals("0123456789".repeat(25), oCom.getStringRecv());
		assertEquals(25, oCom.getRecords().size());
	}

	@Test
	void c4_multiple() throws Exception
	{
		OPLCommObject oCom = com("OPLDEMO1", "OPLDEMO1");
		// CONTAR answers "static,instance" counters; with record size 0 no records are made.
		oCom.setFunction("CONTAR", 3, 0);
		// With multiple(true) the same function object serves both updates, so the instance
		// counter goes 1 then 2. After multiple(false) a new object counts from 1 again.
		oCom.multiple(true);
		oCom.update(3);
		assertTrue(oCom.getStringRecv().endsWith(",1"));
		oCom.update(3);
		assertTrue(oCom.getStringRecv().endsWith(",2"));
		oCom.multiple(false);
		oCom.update(3);
		assertTrue(oCom.getStringRecv().endsWith(",1"));
	}

	@Test
	void c5_procesoYServlet() throws Exception
	{
		OPLCommObject oCom = com("OPLDEMO1", "OPLDEMO1");
		oCom.executeProcess("echo hola");
		assertEquals("hola\n", oCom.getStringRecv());
		// A command that exits with failure is reported as 90000001.
		assertEquals(90000001, assertThrows(OpenLinkException.class, () -> oCom.executeProcess("false")).getErrorNumber());

		// HTTP server on loopback with an ephemeral port; /eco answers "recibido:" followed by the
		// request body.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/eco", x -> {
			byte[] b = ("recibido:" + new String(x.getRequestBody().readAllBytes())).getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		http.start();
		try
		{
			oCom.executeServlet("http://127.0.0.1:" + http.getAddress().getPort() + "/eco", "Eco");
			// Nothing has been set to send yet, so the body is empty and only the prefix comes
			// back.
			assertEquals("recibido:", oCom.getStringRecv());
			assertEquals(0, oCom.getReturnCode());
			oCom.setStringToSend("hola");
			oCom.executeServlet("http://127.0.0.1:" + http.getAddress().getPort() + "/eco", "Eco");
			assertEquals("recibido:hola", oCom.getStringRecv());
			// The server's temporary trace must record the servlet name passed as the second
			// argument.
			assertTrue(Servidores.leer(dir.resolve("OPLDEMO1.tmp")).contains("(OPLINKCS):Servlet: Eco"));
		}
		finally
		{
			http.stop(0);
		}
	}

	@Test
	void c6_ficheros() throws Exception
	{
		Path d = Files.createTempDirectory("ficheros");
		// 200 lines of 15 characters, 3000 characters in all.
		String texto = "linea de texto\n".repeat(200);
		Files.writeString(d.resolve("local.txt"), texto);
		OPLCommObject oCom = com("OPLDEMO1", "OPLDEMO1");
		oCom.putAsciiFile(d.resolve("local.txt").toString(), "remoto.txt", 0);
		// Checked with endsWith, so text already in that file does not matter.
		assertTrue(Servidores.leer(Paths.get("pruebaFP.txt")).endsWith(texto));

		// Fetches the same local path through the server; the copy must match it exactly.
		oCom.getAsciiFile(d.resolve("local.txt").toString(), d.resolve("copia.txt").toString(), 0);
		assertEquals(texto, Files.readString(d.resolve("copia.txt")));

		// 2048 bytes that cycle through all 256 values 8 times. A binary transfer must bring every
		// value back unchanged.
		byte[] binario = new byte[2048];
		for (int i = 0; i < binario.length; i++) binario[i] = (byte) i;
		Files.write(d.resolve("local.bin"), binario);
		oCom.getBinaryFile(d.resolve("local.bin").toString(), d.resolve("copia.bin").toString(), 0);
		assertArrayEquals(binario, Files.readAllBytes(d.resolve("copia.bin")));

		// The SINFICH section's send mode does not allow files, so the put must be refused with
		// 12522113.
		OPLCommObject oSinFicheros = com("OPLDEMO1", "SINFICH");
		assertEquals(12522113, assertThrows(OpenLinkException.class,
			() -> oSinFicheros.putAsciiFile(d.resolve("local.txt").toString(), "remoto.txt", 0)).getErrorNumber());
	}

	@Test
	void c7_descripcionDeErrores()
	{
		OPLCommObject oCom = new OPLCommObject();
		// A number that is in the table gives its text; an unknown number gives the generic text.
		assertEquals("Servidores hijos ocupados", oCom.getErrorDescr(21533210));
		assertEquals("No existe descripción para este error", oCom.getErrorDescr(12345));
	}

	@Test
	void c8_tramasEBCDICConTraza() throws Exception
	{
		// Debug level 1 for the whole loop. The same request is made once for each EBCDIC table,
		// 37 and 284.
		Servidores.conDebug(1, () -> {
			for (int iTabla : new int[] { 37, 284 })
			{
				// Deleted first so the check below sees only this round's trace.
				Files.deleteIfExists(Servidores.debCliente());
				// Backlog of 1 on loopback; the host thread accepts a single connection.
				try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
				{
					Thread host = new Thread(() -> hostEBCDIC(ss, iTabla));
					host.start();
					Openlink o = Servidores.cliente();
					// The link name selects the client section for this table. The data holds a
					// non-ASCII letter, so the character mapping is exercised.
					o.OplinkCl(0, ss.getLocalPort() + "|127.0.0.1|EBCDIC" + iTabla, "OPLINKPS", "Año", 1);
					// Joined before asserting so the host has finished sending.
					host.join();
					assertEquals(90000006, o.getCodeReturn());
					// The host echoes the whole request as data, so the reply is the header the
					// client built: link, user, password, a zero code, function, primitive 0 and
					// completeness 1, followed by the data.
					assertEquals("0,EBCDIC" + iTabla + ",pepe,clave,00000000,OPLINKPS,0,1|Año", o.getReturnData());
					assertTrue(Servidores.leer(Servidores.debCliente()).contains("CABECERA VUELTA"));
				}
			}
			return null;
		});
	}

	// Maquina EBCDIC de prueba: pasa la peticion a ASCII y la devuelve, en EBCDIC, como datos,
	// con la cabecera partida en dos envios
	static void hostEBCDIC(ServerSocket ss, int iTabla)
	{
		try (Socket s = ss.accept())
		{
			OplinkTCPIP oConv = new OplinkTCPIP(new ClActividad());
			DataInputStream in = new DataInputStream(s.getInputStream());
			// The 6-byte header is converted on its own first, because its last five digits give
			// the total length needed to read the rest.
			byte[] bCab = in.readNBytes(6);
			oConv.EBCDICaASCII(bCab, 0, 6, iTabla);
			// The total length includes the 6 header bytes, so they are subtracted to get the body
			// length.
			byte[] bPeticion = in.readNBytes(Integer.parseInt(new String(bCab, 1, 5)) - 6);
			oConv.EBCDICaASCII(bPeticion, 0, bPeticion.length, iTabla);
			// Reply header: state 3, code 90000006 and completeness 1, followed by the request as
			// data.
			String szCuerpo = "3,90000006,1|" + new String(bPeticion);
			// The length field counts the 6 header bytes plus the body, written as five digits
			// after a leading 0.
			byte[] bRespuesta = String.format("0%05d%s", 6 + szCuerpo.length(), szCuerpo).getBytes();
			oConv.ASCIIaEBCDIC(bRespuesta, 0, bRespuesta.length, iTabla);
			// Only 3 bytes are sent, then a flush and a pause before the rest, so the client must
			// assemble a header that arrives in two reads.
			s.getOutputStream().write(bRespuesta, 0, 3);
			s.getOutputStream().flush();
			Thread.sleep(100);
			s.getOutputStream().write(bRespuesta, 3, bRespuesta.length - 3);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Test
	void c9_trazaDelCliente() throws Exception
	{
		Files.deleteIfExists(Servidores.debCliente());
		// Debug level 2 only while the object is created; the client trace must then hold the
		// creation line and the logon line.
		Servidores.conDebug(2, () -> {
			com("OPLDEMO1", "OPLDEMO1");
			return null;
		});
		String traza = Servidores.leer(Servidores.debCliente());
		assertTrue(traza.contains("OPLCommObject .......: Creacion del objeto"));
		assertTrue(traza.contains("Logon() .............: OPLCommObject"));
	}
}
