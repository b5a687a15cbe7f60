/*
 * Serves one client connection on its own thread and records everything in the slot
 * aHijo[iProceso] of the server configuration it looks up by name. run reads a first frame. It
 * then checks each primitive against the previous one, calls the library's remote function and
 * answers, reading another frame after primitives 1 and 2. Every receive goes through
 * recibirCliente, which copies the frame into the slot, and every send goes through enviarCliente,
 * which builds the frame from the slot and, depending on the log level, appends a fixed-width line
 * to the server's log file. The slot's iEstadoInterno moves between receive, send, internal,
 * writing and free as the thread works, and the slot is freed once the socket is closed.
 */
package SelroTro;

import BelriLix.AppSistema;

import BrireZo.OplLibraryCfg;

import BelsaNex.OpenLinkException;
import BelsaNex.OpenLinkTrama;
import BelsaNex.OplLogDeb;

import Roj.Utilities.RojException;
import Roj.Utilities.RojFileDrv;
import Roj.Utilities.RojString;

import java.io.IOException;
import java.net.Socket;

/**
 * Gets the OPL_STATE_* values it stores into the slot from SrvConstants.
 */
public class SrvHijo extends Thread implements SrvConstants {

    private AppSistema oSistema;
    /**
     * One frame object is reused for every exchange. After a receive it holds the client's frame
     * until enviarCliente overwrites the code, data, state and completeness for the reply, so
     * function and primitive in the send trace still show the received values.
     */
    private OpenLinkTrama oTrama;
    private String       szSrvNombre;
    /**
     * Index of this thread's slot in oConfigPadre.aHijo; every method reads and writes that slot
     * only.
     */
    private int          iProceso;
    private SrvConfig    oConfigPadre;
    private OplLibraryCfg oLibreria;
    /**
     * Cached by run from the slot before the first receive; recibirCliente reads the client IP
     * from it, so it must be set first.
     */
    private Socket       s1;
    private OplLogDeb    oLG;
    
    /**
     * Names the thread after the server and the slot: server "NAME" with process 3 gives
     * "NAME[3]". A configuration must already exist for the name, since its log and debug paths
     * are read here.
     */
    public SrvHijo(String szpNombre, int ipProceso, AppSistema opSistema) {
        
        oSistema     = opSistema;
        iProceso     = ipProceso;
        setName(szpNombre+"["+iProceso+"]");
        szSrvNombre  = szpNombre;
        oConfigPadre = oSistema.getSrvCfg(szSrvNombre);
        
        oTrama       = new OpenLinkTrama();
        oLibreria    = new OplLibraryCfg();
        oLG          = new OplLogDeb(oConfigPadre.getSrvLogFile(),oConfigPadre.getSrvDebugFile());
        
    }
             
    /**
     * Sends the slot's reply data with the given return code. The code is stored in the slot first
     * and then read back into the frame. The encryption flag is the one recorded at the last
     * receive, so the reply is encrypted the same way the request was.
     */
    private void enviarCliente(int iCodigo) throws OpenLinkException {

        oTrama.setEncriptar(oConfigPadre.aHijo[iProceso].bEncriptar);
        oConfigPadre.aHijo[iProceso].setCodigo(iCodigo);
        oTrama.setCodigo(oConfigPadre.aHijo[iProceso].getCodigo());
        oTrama.setDatos(oConfigPadre.aHijo[iProceso].getDataSend());
        oTrama.setEstado(oConfigPadre.aHijo[iProceso].getEstado());
        // Every reply goes out as complete (1), and the slot records the same value so the log's
        // CES column shows it.
        oTrama.setCompletitud(1);
        oConfigPadre.aHijo[iProceso].setCompS(1);
        // The slot is marked as sending until the frame is out.
        oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_SEND;
        
        // Debug level 1 traces each reply to the server's .deb file; a failed trace write only
        // prints a message, and the send still goes ahead.
        if (oConfigPadre.getSrvDebugLevel() == 1) {
            RojString oRojString = new RojString();
            try {
                oRojString.concatSL("OPLINKSH ...........: Enviar cliente");
                oRojString.concatSL("   Funcion .........: "+oTrama.getFuncion());
                oRojString.concatSL("   Estado ..........: "+oTrama.getEstado());
                oRojString.concatSL("   Completitud .....: "+oTrama.getCompletitud());
                oRojString.concatSL("   Primitiva  ......: "+oTrama.getPrimitiva());
                oRojString.concatSL("   Codigo retorno ..: "+oTrama.getCodigo());
                oRojString.concatSL("   Encriptacion ....: "+oTrama.getEncriptar());
                oRojString.concatSL("   IP Cliente ......: "+oConfigPadre.aHijo[iProceso].getDirIP());
                oRojString.concatSL("   Datos ...........: "+oTrama.getDatos().length()+" Bytes");               
                oLG.escribeDatosDebug(oRojString,oTrama.getDatos());
                oLG.escribeHoraDebug(oRojString);        
                oLG.escribeDebServidor(oConfigPadre.getSrvNombre()+".deb",oRojString.getString());
            } catch (RojException e) {
                System.out.println ("Imposible escribir en el fichero de debug");
            }
        }

        // If sending throws, the counters, the log line and the state reset below are all skipped;
        // the slot stays in the send state and the exception reaches run's handler.
        oTrama.SrvEnviarTrama(oConfigPadre.aHijo[iProceso].getSocket());
        oConfigPadre.aHijo[iProceso].addBytesSend(oTrama.getBytesEnv());                
        oConfigPadre.aHijo[iProceso].addEnvios(1);
        oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_INTERNAL;

        // Logged after the counters are updated, so the line includes this frame's bytes and send
        // count.
        escribeLog();

        // Counted once for each frame actually sent, error replies included.
        oConfigPadre.aHijo[iProceso].iTotConv++;

    }
    
    /**
     * Writes the two header lines of a new log file: column titles, then runs of '=' whose lengths
     * give each column's width in escribeLog. Failures are printed and not thrown, so logging goes
     * on without a header.
     */
    private void escribeCabeceraLog (String szFile) {
       
        RojFileDrv f;
        try {            
            f = new RojFileDrv();            
            String szLog = new String(" Nombre  NP Sock. Usuario  Funcion  P CES E NEn CRetorno     Dir. IP       Fecha    H. Conv. ");
            szLog += "H. Func. T. Func. Bytes Env. Bytes Rec.";
            f.writeEndFile(szFile,szLog,true);            
            szLog = "======== == ===== ======== ======== = === = === ======== =============== ========== ======== ";
            szLog += "======== ======== ========== ==========";
            f.writeEndFile(szFile,szLog,true);            
        } catch (RojException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Appends one fixed-width line describing the slot's current exchange to the server's .log
     * file, subject to the server's log level.
     */
    private void escribeLog() {
       
        // Level 0 logs nothing. Level 2 logs only error codes and skips code 0 and codes above
        // 90000000, so 21021022 is logged and 0 is not. Any other level logs every exchange.
        if (oConfigPadre.getSrvLogLevel() == 0) return;          
        if (oConfigPadre.getSrvLogLevel() == 2) {
            if (oConfigPadre.aHijo[iProceso].getCodigo() == 0 || oConfigPadre.aHijo[iProceso].getCodigo() > 90000000) {
                return;
            }
        }
        String szFileArr = szSrvNombre+".log";
        String szFile = new String();
        String szPath = new String();
        int iEstadoLogAnt;

        // The state is set to writing while the log is written and restored afterwards, so logging
        // leaves the slot's state unchanged.
        iEstadoLogAnt = oConfigPadre.aHijo[iProceso].iEstadoInterno;
        oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_WRITTING;

        try {
            RojFileDrv f = new RojFileDrv();
            // The configured log setting is used as a directory: "/var/opl" with server "NAME"
            // gives "/var/opl/NAME.log". If the directory is not writable, or checking it throws,
            // the file goes in the working directory instead.
            szPath = oConfigPadre.getSrvLogFile();
            szFile = new String(szPath+System.getProperty("file.separator")+szFileArr);
            if (!f.verifyWriteDir(szPath)) {
                szFile = System.getProperty("user.dir")+System.getProperty("file.separator")+szFileArr;                
            }
        } catch (Exception e) {
            System.out.println("No se puede escribir en "+szFile);
            szFile = System.getProperty("user.dir")+System.getProperty("file.separator")+szFileArr;
            System.out.println("Escribiendo en "+szFile);
        }

        RojString opString = new RojString();
        RojFileDrv f;            
        try {
            f = new RojFileDrv();            
            // The header is written only when the file does not exist yet, so it appears once, at
            // the start of the file.
            if (!f.verifyFile(szFile)) {
                escribeCabeceraLog(szFile);
            }

            // Fields follow the header's column order, each padded to the width of its column. For
            // example, the slot number takes two digits under NP and the client port takes five
            // under Sock.
            opString.concat(oConfigPadre.aHijo[iProceso].getSrvName(),8,' ',0);                        
            opString.concat(" ");
            opString.concat(iProceso,2,'0',1);
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getSocket().getPort(),5,'0',0);
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getUsuario(),8,' ',0);                        
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getFuncion(),8,' ',0);                        
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getPrimitiva(),1,' ',0);                        
            opString.concat("  ");
            opString.concat(oConfigPadre.aHijo[iProceso].getCompE(),1,' ',0);                        
            opString.concat(oConfigPadre.aHijo[iProceso].getCompS(),1,' ',0);                        
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getEstado(),1,'0',1);
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getEnvios(),3,'0',1);                        
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getCodigo(),8,'0',1);                        
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getDirIP(),15,' ',0);                        
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getFecha(),10,' ',0);                        
            opString.concat(" ");
            // Hours go through formatHora and the function time through formatTime, so they appear
            // as HH:MM:SS and MM:SS.CC.
            opString.concat(formatHora(oConfigPadre.aHijo[iProceso].getHoraC()),8,' ',0);                        
            opString.concat(" ");
            opString.concat(formatHora(oConfigPadre.aHijo[iProceso].getHoraF()),8,' ',0);                        
            opString.concat(" ");
            opString.concat(formatTime(oConfigPadre.aHijo[iProceso].iTpoFunc),8,'0',1);
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getBytesSend(),10,' ',1);
            opString.concat(" ");
            opString.concat(oConfigPadre.aHijo[iProceso].getBytesRec(),10,' ',1);
            f.writeEndFile(szFile,opString.getString(),true);
        } catch (RojException e) {
            System.out.println(e.getMessage());
        }
        
        // Puts back whatever state the caller had, such as internal after a send or after a case 4
        // end.
        oConfigPadre.aHijo[iProceso].iEstadoInterno = iEstadoLogAnt;

    }

    /**
     * Expects at least six characters, HHMMSS; for example "143005" gives "14:30:05". An hour
     * not yet stamped (null) gives "".
     */
    private String formatHora(String szHora) {
        if (szHora == null) return "";
        return szHora.substring(0,2)+":"+szHora.substring(2,4)+":"+szHora.substring(4,6);
    }
    
    /**
     * Turns a duration in milliseconds into MM:SS.CC. For 61234, 1 minute leaves 1234 and 1 second
     * leaves 234; 234 % 10 is 4, so the centiseconds are 23, giving "01:01.23". Any exception
     * gives "EE:EE.EE".
     */
    private String formatTime(int mTime) {
        int min = 0;
        int seg = 0;
        int cseg = 0;

        try {
            min  = (mTime / 60000);
            mTime -= (min * 60000);
            seg  = (mTime / 1000);
            mTime -= (seg * 1000);
            // Centesimas redondeadas, sin pasar de 99
            if (mTime % 10 > 5 && mTime < 990) {
                cseg = (mTime + 10) / 10;
            } else {
                cseg = mTime / 10;
            }
            RojString opString = new RojString();
            // Durations of 100 minutes or more show as "99:99.99".
            if (min > 99) {
                 min = 99;
                 seg = 99;
                 cseg = 99;
            }

            opString.concat(min,2,'0',1);
            opString.concat(":");
            opString.concat(seg,2,'0',1);
            opString.concat(".");
            opString.concat(cseg,2,'0',1);
        
            return opString.getString();
        } catch (Exception f) {
            return "EE:EE.EE";
        }
    }
    
    /**
     * Blocks until the client's next frame arrives on the slot's socket, then copies its fields
     * into the slot, where the remote function, the reply and the log read them. A failed read
     * throws before anything is copied.
     */
    private void recibirCliente() throws OpenLinkException {


        // The slot is marked as receiving until the frame has arrived.
        oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_RECEIVE;

        oTrama.SrvRecibirTrama(oConfigPadre.aHijo[iProceso].getSocket());
        oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_INTERNAL;
         
        oConfigPadre.aHijo[iProceso].setCodigo(oTrama.getCodigo());
        oConfigPadre.aHijo[iProceso].setUsuario(oTrama.getUsuario());
        oConfigPadre.aHijo[iProceso].setPassword(oTrama.getPassword());
        oConfigPadre.aHijo[iProceso].setNumProceso(iProceso);
        oConfigPadre.aHijo[iProceso].setEstado(oTrama.getEstado());
        oConfigPadre.aHijo[iProceso].setFuncion(oTrama.getFuncion());
        oConfigPadre.aHijo[iProceso].setCompE(oTrama.getCompletitud());
        oConfigPadre.aHijo[iProceso].setDataRec(oTrama.getDatos());
        oConfigPadre.aHijo[iProceso].setPrimitiva(oTrama.getPrimitiva());
        oConfigPadre.aHijo[iProceso].setSrvName(szSrvNombre);
        // The client address comes from s1, the socket run cached, and not from the frame.
        oConfigPadre.aHijo[iProceso].setDirIP(s1.getInetAddress().getHostAddress());
        oConfigPadre.aHijo[iProceso].addBytesRec(oTrama.getBytesRec());
        oConfigPadre.aHijo[iProceso].bEncriptar = oTrama.getEncriptar();
        
        // The password is never written to the trace; a fixed mask is written in its place.
        if (oConfigPadre.getSrvDebugLevel() == 1) {               
            RojString oRojString = new RojString();
            try {
                oRojString.concatSL("OPLINKSH ...........: Recibir cliente");
                oRojString.concatSL("   Funcion .........: "+oTrama.getFuncion());
                oRojString.concatSL("   Usuario .........: "+oTrama.getUsuario());
                oRojString.concatSL("   Password ........: ********");
                oRojString.concatSL("   Estado ..........: "+oTrama.getEstado());
                oRojString.concatSL("   Completitud .....: "+oTrama.getCompletitud());
                oRojString.concatSL("   Primitiva  ......: "+oTrama.getPrimitiva());
                oRojString.concatSL("   Codigo retorno ..: "+oTrama.getCodigo());
                oRojString.concatSL("   Encriptacion ....: "+oTrama.getEncriptar());
                oRojString.concatSL("   IP Cliente ......: "+oConfigPadre.aHijo[iProceso].getDirIP());
                oRojString.concatSL("   Datos ...........: "+oTrama.getDatos().length()+" Bytes");            
                oLG.escribeDatosDebug(oRojString,oTrama.getDatos());
                oLG.escribeHoraDebug(oRojString);        
                oLG.escribeDebServidor(oConfigPadre.getSrvNombre()+".deb",oRojString.getString());            
            } catch (RojException e) {
                System.out.println ("Imposible escribir en el fichero de debug");
            }
        }

    }
    
    /**
     * Runs one conversation: a first frame, then one exchange per primitive until one ends it. The
     * socket is then closed and the slot is freed.
     */
    public void run() {
        
        int iRes;
        int iComplet = 1;
        int iPrimit = -1;
        // Primitive of the previous exchange, -1 before the first one; validarPrimitiva uses it to
        // reject primitives that arrive out of order.
        int iPrimitPrev = -1;

        boolean bSalir = false;
        
        // Byte and send counters start at zero for this conversation. Cases 1 and 2 reset them
        // again before each new frame, so each logged line covers one exchange.
        oConfigPadre.aHijo[iProceso].setBytesRec(0);        
        oConfigPadre.aHijo[iProceso].setBytesSend(0);
        oConfigPadre.aHijo[iProceso].setEnvios(0);
        oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_RECEIVE;
        oConfigPadre.aHijo[iProceso].setDebugLevel(oConfigPadre.getSrvDebugLevel());
        // Must be cached before recibirCliente runs, because that method reads the client IP from
        // it.
        s1 = oConfigPadre.aHijo[iProceso].getSocket();

        oConfigPadre.aHijo[iProceso].setFecha();

        try {
	   	     
		   recibirCliente();

           iComplet = oTrama.getCompletitud();
           iPrimit  = oTrama.getPrimitiva();        
           // Completeness outside 0, 1 and 2 is answered with 21021021, and the conversation ends
           // without reaching any primitive or the remote function.
           if (iComplet != 0 && iComplet != 1 && iComplet != 2) {
               enviarCliente(21021021);
           } else {
        	   // Stamps the conversation hour logged under H. Conv.; it is set once per
        	   // conversation, not once per exchange.
        	   oConfigPadre.aHijo[iProceso].setHoraC();
       	       do {
                   // A rejected sequence is answered with the error code and ends the loop at
                   // once.
                   iRes = validarPrimitiva(iPrimit,iPrimitPrev);
                   if (iRes != 0) {
                       enviarCliente(iRes);
                       break;
                   }		
                   // Primitives 1 and 2 wait for another frame from the client; 0, 3 and 4 end the conversation
                   switch (iPrimit) {
          	           case 0:
           	               // The remote function reads the request from the slot and leaves its
           	               // reply there; the return code and completeness sent back are the ones
           	               // it stored.
           	               oLibreria.FuncionRemota(oSistema,oConfigPadre,oConfigPadre.aHijo[iProceso].getNumProceso());                              
           	               oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_INTERNAL;
           	               // State 3 marks the final reply; cases 1 and 2 send state 1 and then
           	               // wait for the next frame.
           	               oConfigPadre.aHijo[iProceso].setEstado(3);
           	               iComplet = oConfigPadre.aHijo[iProceso].getCompE();
           	               enviarCliente(oConfigPadre.aHijo[iProceso].getCodigo());           	               
           	               iPrimitPrev = 0;
           	               bSalir = true;
           	               break;
              	        case 1:
               	            oLibreria.FuncionRemota(oSistema,oConfigPadre,oConfigPadre.aHijo[iProceso].getNumProceso());                              
               	            oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_INTERNAL;
               	            oConfigPadre.aHijo[iProceso].setEstado(1);
           	                iComplet = oConfigPadre.aHijo[iProceso].getCompE();           	            	
           	            	enviarCliente(oConfigPadre.aHijo[iProceso].getCodigo());
           	                oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_RECEIVE;
           	            	oConfigPadre.aHijo[iProceso].setBytesRec(0);        
           	                oConfigPadre.aHijo[iProceso].setBytesSend(0);
           	                oConfigPadre.aHijo[iProceso].setEnvios(0);
           	            	// A failed read here jumps to the handler below, which answers with
           	            	// the exception's code.
           	            	recibirCliente();
           	            	iComplet = oTrama.getCompletitud();
           	             	iPrimit  = oTrama.getPrimitiva();
           	                iPrimitPrev = 1;
           	                bSalir = false;
               	            break;
              	        case 2:
              	        	oLibreria.FuncionRemota(oSistema,oConfigPadre,oConfigPadre.aHijo[iProceso].getNumProceso());                              
              	        	oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_INTERNAL;
              	        	oConfigPadre.aHijo[iProceso].setEstado(1);
          	                iComplet = oConfigPadre.aHijo[iProceso].getCompE();           	            	
          	            	enviarCliente(oConfigPadre.aHijo[iProceso].getCodigo());
          	                oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_RECEIVE;
          	            	oConfigPadre.aHijo[iProceso].setBytesRec(0);        
          	                oConfigPadre.aHijo[iProceso].setBytesSend(0);
          	                oConfigPadre.aHijo[iProceso].setEnvios(0);
          	            	recibirCliente();
          	            	iComplet = oTrama.getCompletitud();
          	             	iPrimit  = oTrama.getPrimitiva();
          	                iPrimitPrev = 2;
          	                bSalir = false;
              	            break;
              	        case 3:
              	        	oLibreria.FuncionRemota(oSistema,oConfigPadre,oConfigPadre.aHijo[iProceso].getNumProceso());                              
              	            oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_INTERNAL;
              	            oConfigPadre.aHijo[iProceso].setEstado(3);
              	            iComplet = oConfigPadre.aHijo[iProceso].getCompE();
               	            enviarCliente(oConfigPadre.aHijo[iProceso].getCodigo());           	            	
           	            
              	            iComplet = oTrama.getCompletitud();
              	            iPrimit  = oTrama.getPrimitiva();
              	        	iPrimitPrev = 3;
              	        	bSalir = true;
              	            break;
         	            case 4:
	         	             // Primitive 4 ends the conversation without calling the remote
	         	             // function or sending a reply; only a log line is written.
	         	             oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_INTERNAL;
		                     oConfigPadre.aHijo[iProceso].setEstado(3);
		                     iComplet = oConfigPadre.aHijo[iProceso].getCompE();
              	             iComplet = oTrama.getCompletitud();
              	             iPrimit  = oTrama.getPrimitiva();
              	             iPrimitPrev = 4;
		                     escribeLog();
              	             bSalir = true;
              	             break;               	        
   	     	             default:
   	     	                 // Any other primitive (5 is only a continuation frame) ends the conversation
   	     	                 enviarCliente(21021022);
   	     	                 bSalir = true;
   	     	        } 
              } while (!bSalir);
       	   } 
       
        } catch (OpenLinkException e) {
       	   System.out.println("*******************************");
           // When a send or receive fails, the client gets the exception's code, with state 3. A
           // code not yet in the slot (a frame that could not be read) goes with its description
           // instead of the slot's old data. A second failure is only printed.
           if (oConfigPadre.aHijo[iProceso].getCodigo() != e.getErrorNumber()) {
               oConfigPadre.aHijo[iProceso].setDataSend(e.getDescription());
           }
           oConfigPadre.aHijo[iProceso].setEstado(3);
           oConfigPadre.aHijo[iProceso].setCompS(1);
   	       try {
               // enviarCliente stores this code in the slot, so the log line records the error.
               enviarCliente(e.getErrorNumber());
           } catch (OpenLinkException f) {
               System.out.println ("Imposible enviar el error: "+f.getMessage());
           }
        }

        try {
            // The socket is closed whatever the outcome, and a failure to close is ignored.
            s1.close();
        } catch (IOException e) {}

        // Debug level 1 records that this slot's thread is finishing.
        if (oConfigPadre.getSrvDebugLevel() == 1) {               
            RojString oRojString = new RojString();
            try {
                oRojString.concatSL("OPLINKSH ...........: Finalizando");
                oRojString.concatSL("   Servidor Hijo ...: "+iProceso);
                oLG.escribeHoraDebug(oRojString);        
                oLG.escribeDebServidor(oConfigPadre.getSrvNombre()+".deb",oRojString.getString());                        
            } catch (RojException e) {
                System.out.println ("Imposible escribir en el fichero de debug");
            }
        }

        // The slot is free again.
        oConfigPadre.aHijo[iProceso].iEstadoInterno = OPL_STATE_FREE;
        
    }
   
    // Checks the primitive against the previous one; returns 0 when allowed, otherwise an error code
    private int validarPrimitiva(int pr,int pv) { 
               
        // Only the listed pairs are rejected; any other pair falls through to 0. For example,
        // previous 1 then 2 gives 0, previous 1 then 0 gives 21021022, and previous 0 then 3 gives
        // 21021020. A first frame (previous -1) with primitive 2 to 5 also ends up at the final 0.
        if ((pv == -1) && (pr == 0 || pr == 1)) {
            return 0;
        } else {
        	if ((pv == 0) && (pr == 2 || pr == 3 || pr == 4 || pr == 5)) {
        		return 21021020;
        	} else {
        		if ((pv == 1 || pv == 2) && (pr == 0 || pr == 1)) {
        			return 21021022;            			
    		    } else {
        			if ((pv == 3 || pv == 4) && (pr == 2 || pr == 3 || pr == 4 || pr == 5)) {
            			return 21021022;            			    			
        			} 
        		}
        	}
        }
        
        return 0;
       
    }
    
}
