package BrireZo;

import BelriLix.AppConfiguracion;
import BelriLix.AppSistema;

import BelsaNex.OplFunServices;

import SelroTro.SrvConfig;
import SelroTro.SrvConstants;

import Roj.Utilities.RojFileDrv;
import Roj.Utilities.RojString;

import java.io.File;
import java.util.Vector;

public class OTMFunctions implements SrvConstants
{
    
    private String GetTextStateComm(int uiEstado)
    {
    	String szEstado = new String();
          switch(uiEstado)
          {
               case OPL_STATE_FREE: szEstado = new String("Libre"); break;
               case OPL_STATE_LISTEN: szEstado = new String("Escuchando"); break;
               case OPL_STATE_ACCEPT: szEstado = new String("Asignando"); break;
               case OPL_STATE_INTERNAL: szEstado = new String("Ocupado"); break;
               case OPL_STATE_RECEIVE: szEstado = new String("Recibiendo"); break;
               case OPL_STATE_SEND: szEstado = new String("Enviando"); break;
               case OPL_STATE_FUNCTION: szEstado = new String("En Funcion"); break;
               case OPL_STATE_SX: szEstado = new String("En SX"); break;
               case OPL_STATE_SENDING_ERROR: szEstado = new String("En Error"); break;
               case OPL_STATE_GATEWAY: szEstado = new String("Gateway"); break;
               case OPL_STATE_STARTED: szEstado = new String("Arrancado"); break;
               case OPL_STATE_NO_STARTED: szEstado = new String("No Arrancado"); break;
               case OPL_STATE_BLOCKED: szEstado = new String("Bloqueado"); break;
               case OPL_STATE_WRITTING: szEstado = new String("Escribiendo");break;
               default: szEstado = new String("Desconocido");break;
          }
          return szEstado;
    }

	public void OP001PRN(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso) throws Exception {
                            
          RojFileDrv opFile = new RojFileDrv();
            String newstring = new String();
            String  szPFile     = new String();
            String  szPSubSecc  = new String();
            String  szPSecc     = new String();
            String  szPValue    = new String();
                           
            int indice = 1;
            int indicenew = 0;

                String parametros = opServices.getDataRec();
                szPFile     = "FichArr.txt";
              

                indicenew = parametros.indexOf("|",indice);
                szPSecc     = parametros.substring(0,indicenew);
                szPValue = newstring;
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplBufferSize";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplProcesos";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplPuerto";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplDescripcion";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplSeguridad";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplDebug";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplDebugFile";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplLog";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplLogFile";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplImport";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplRecargar";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplLibraries";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
   }
   	public void OP003PRN(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso) throws Exception {
                            
          RojFileDrv opFile = new RojFileDrv();
           String newstring = new String();
            String  szPFile    = new String();
            String  szPSecc     = new String();
            String  szPSubSecc = new String();
            String  szPValue   = new String();
                         
            int indice = 1;
            int indicenew = 0;

                String parametros = opServices.getDataRec();
                szPFile     = "FichArr.txt";
                szPSecc = "JSD001OP";
              

                indicenew = parametros.indexOf("|",indice);
                szPSecc     = parametros.substring(0,indicenew);
                szPValue = newstring;
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplBufferSize";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplProcesos";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplPuerto";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplDescripcion";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplSeguridad";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplDebug";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplDebugFile";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
		opServices.writeDebFile(newstring);
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplLog";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
		opServices.writeDebFile(newstring);
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplLogFile";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
		opServices.writeDebFile(newstring);
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplImport";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
		opServices.writeDebFile(newstring);
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplRecargar";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
		opServices.writeDebFile(newstring);
                indicenew = parametros.indexOf("|",indice);            
                newstring = parametros.substring(indice,indicenew);
                szPSubSecc  = "OplLibraries";
                szPValue = newstring;
                opFile.writePrivateProfile(szPFile,szPSecc,szPSubSecc,szPValue);
                indice = indicenew+1;
		opServices.writeDebFile(newstring);
   }

	 public void OP004LGN(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer opProceso) throws Exception 	                           	{                           
           	
                int li_numero = 0;
                int li_fecha1 = 0;
                int li_hora1 = 0;
                int i_fecha2 = 0;
                int i_hora2 = 0;

             	RojFileDrv opFile = new RojFileDrv();
                RojString opString = new RojString();
                byte[] szReadReg = new byte[265];
                String newstring = new String();
		String logstring = new String();
		String  szPServ    = new String();
		String	szPFecha   = new String();
    		String	szPHora    = new String();

		String      ls_hora    = new String();
		String      ls_fecha   = new String();		
		    


                logstring = opServices.getDataRec();

		szPServ = logstring.substring(0,8);
        szPFecha = logstring.substring(8,16);
        szPHora = logstring.substring(24,26);

                String szLogPath = opConfig.getSrvLogFile() + System.getProperty("file.separator")+szPServ+".log";
                File opLogDir = new File(opConfig.getSrvLogFile() + System.getProperty("file.separator")).getCanonicalFile();
                File opLogFile = new File(szLogPath).getCanonicalFile();
                if (!opLogFile.toPath().startsWith(opLogDir.toPath()))
                {
                    throw new Exception("Servidor " + szPServ + " no valido");
                }
                opFile.openReadFile(szLogPath);
                try {
                // Skip the 265-byte header, then read fixed 133-byte records
                li_numero = opFile.readFile(szReadReg,265);
                li_numero = opFile.readFile(szReadReg,133);
                newstring = new String(szReadReg);

				   while (li_numero == 133) {

		ls_hora = newstring.substring(85,87);
       	RojString opString1 = new RojString();

                ls_fecha = newstring.substring(80,84);
                opString1.concat(ls_fecha);

                ls_fecha = newstring.substring(77,79);
                opString1.concat(ls_fecha);

                ls_fecha = newstring.substring(74,76);
                opString1.concat(ls_fecha);
                

                 li_hora1 = new Integer(ls_hora).intValue();
   		 i_hora2 = new Integer(szPHora).intValue();
         li_fecha1 = new Integer(opString1.getString()).intValue();
   		 i_fecha2 = new Integer(szPFecha).intValue();
     		 
     		 if (li_fecha1 == i_fecha2)
     		 {
     		 	if (li_hora1 >= i_hora2)
     		 	{
                logstring = newstring.substring(19,27);
                opString.concat(logstring);

                logstring = newstring.substring(28,36);
                opString.concat(logstring);

                logstring = newstring.substring(37,38);
                opString.concat(logstring);

                logstring = newstring.substring(40,41);
                opString.concat(logstring);

                logstring = newstring.substring(41,42);
                opString.concat(logstring);

                logstring = newstring.substring(49,57);
                opString.concat(logstring);

                logstring = newstring.substring(45,48);
                opString.concat(logstring);

                logstring = newstring.substring(43,44);
                opString.concat(logstring);

                logstring = newstring.substring(103,105);
                opString.concat(logstring);

                logstring = newstring.substring(106,108);
                opString.concat(logstring);

                logstring = newstring.substring(109,111);
                opString.concat(logstring);

                logstring = newstring.substring(94,96);
                opString.concat(logstring);

                logstring = newstring.substring(97,99);
                opString.concat(logstring);

                logstring = newstring.substring(100,102);
                opString.concat(logstring);

                logstring = newstring.substring(58,74);
                opString.concat(logstring);

                logstring = newstring.substring(85,87);
                opString.concat(logstring);

                logstring = newstring.substring(88,90);
                opString.concat(logstring);

                logstring = newstring.substring(91,93);
                opString.concat(logstring);

                logstring = "7000";
                opString.concat(logstring);
 		     }
  		  }
   		else 
   		{
     		    if (li_fecha1 >= i_fecha2)
          		break;
         	}
				li_numero = opFile.readFile(szReadReg,133);
                newstring = new String(szReadReg);
	     }
                } finally {
  	opFile.closeReadFile();
                }
	opServices.setDataSend(opString.getString());
   }
   
    public void OP004PRN(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso) throws Exception 
    {
        
        RojFileDrv opFile = new RojFileDrv();
        RojString opString = new RojString();

         
        String szPFile     = new String();
        String szPSecc     = new String();
        String szPSubSecc  = new String();
        
        String szEntradaString  = new String();
        int    iEntradaInt     = 0;
         
        szPFile = new AppConfiguracion(new String[0], opSistema.getAppPath()).getFilePath();
        
        Vector Secciones = opFile.getPrivateProfileSectionNames(szPFile);
        
        for (int iii = 0;iii < Secciones.size();iii++)
        { 
            szPSecc = (String) Secciones.elementAt(iii);
            opString.concat(szPSecc);
            opString.concat("|");
            
            szPSubSecc  = "OplBufferSize";
            iEntradaInt= opFile.getPrivateProfileInt(szPFile,szPSecc,szPSubSecc);
            opString.concat(iEntradaInt);
            opString.concat("|");
          
            szPSubSecc  = "OplProcesos";
            iEntradaInt= opFile.getPrivateProfileInt(szPFile,szPSecc,szPSubSecc);
            opString.concat(iEntradaInt);
            opString.concat("|");
            
            szPSubSecc  = "OplPuerto";
            iEntradaInt= opFile.getPrivateProfileInt(szPFile,szPSecc,szPSubSecc);
            opString.concat(iEntradaInt);
            opString.concat("|");
            
            szPSubSecc  = "OplDescripcion";
            szEntradaString= opFile.getPrivateProfileString(szPFile,szPSecc,szPSubSecc);
            opString.concat(szEntradaString);
            opString.concat("|");
          
            szPSubSecc  = "OplSeguridad";
            iEntradaInt= opFile.getPrivateProfileInt(szPFile,szPSecc,szPSubSecc);
            opString.concat(iEntradaInt);
            opString.concat("|");
            
            szPSubSecc  = "OplDebug";   
            iEntradaInt= opFile.getPrivateProfileInt(szPFile,szPSecc,szPSubSecc);
            opString.concat(iEntradaInt);
            opString.concat("|");
            
            szPSubSecc  = "OplDebugFile";
            szEntradaString= opFile.getPrivateProfileString(szPFile,szPSecc,szPSubSecc);
            opString.concat(szEntradaString);
            opString.concat("|");
             
            szPSubSecc  = "OplLog";   
            iEntradaInt= opFile.getPrivateProfileInt(szPFile,szPSecc,szPSubSecc);
            opString.concat(iEntradaInt);
            opString.concat("|");
            
            szPSubSecc  = "OplLogFile";
            szEntradaString= opFile.getPrivateProfileString(szPFile,szPSecc,szPSubSecc);
            opString.concat(szEntradaString);
            opString.concat("|");
             
            szPSubSecc  = "OplImport";   
            szEntradaString= opFile.getPrivateProfileString(szPFile,szPSecc,szPSubSecc);
            opString.concat(szEntradaString);
            opString.concat("|");
            
            szPSubSecc  = "OplRecargar";
            iEntradaInt= opFile.getPrivateProfileInt(szPFile,szPSecc,szPSubSecc);
            opString.concat(iEntradaInt);
            opString.concat("|");
            
            szPSubSecc  = "OplLibraries";
            szEntradaString= opFile.getPrivateProfileString(szPFile,szPSecc,szPSubSecc);
            opString.concat(szEntradaString);
            opString.concat("|");

        } 
        
        opServices.setDataSend(opString.getString());
        
    }
    
   	public void OP00CAPN(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfigSrv, Integer ipProceso) throws Exception 	    	
   	{                           
                int n_proc = 0;
                
                String Servidor = new String(opServices.getDataRec().substring(0,8));
                SrvConfig opConfig =  opSistema.getSrvCfg(Servidor);
                RojString opString = new RojString();

                if (opConfig == null)
                {
                    System.out.println("Servidor " + Servidor + " NO encontrado");
                    opServices.setReturnCode(90000501);
                    return;
                } 
                
         	n_proc = opConfig.getProcesos();
                for(int i = 0;i<n_proc;i++)
                {            	
                    opString.concat(opConfig.iEstadoInterno,2,'0',1); 
                    opString.concat(opConfig.aHijo[i].getFuncion(),8,' ',0);
                    opString.concat(opConfig.aHijo[i].getUsuario(),8,' ',0);
                    opString.concat(opConfig.aHijo[i].getHoraC(),7,' ',1);
                    opString.concat(opConfig.aHijo[i].getHoraF(),7,' ',1);
                    opString.concat(opConfig.aHijo[i].getDirIP(),15,' ',0);
                    opString.concat(GetTextStateComm(opConfig.aHijo[i].iEstadoInterno),12,' ',0);
                    opString.concat(opConfig.aHijo[i].iTotConv,6,'0',1);
                    opString.concat("??????",6,'0',1);
                    opString.concat(opConfig.aHijo[i].iTotConv,6,'0',1);
                    opString.concat(opConfig.aHijo[i].getNumProceso(),7,'0',1);
                    opString.concat(opConfig.aHijo[i].getEnvios(),2,'0',1);
                    opString.concat(opConfig.aHijo[i].getPrimitiva(),1,'0',1);
                    opString.concat(opConfig.aHijo[i].getCompE(),1,'0',1);
                    opString.concat(opConfig.aHijo[i].getCodigo(),8,'0',1);
                    opString.concat(opConfig.aHijo[i].getDataSend(),9,'0',1);
                    opString.concat(opConfig.aHijo[i].getDataRec(),9,'0',1);
                    opString.concat(i,2,'0',1);                
               }
                opServices.setDataSend(opString.getString());
                opServices.setReturnCode(0);
	}

	/** Ejecuta como proceso lo que sigue a "BOSP" en los datos y devuelve su salida
	 *  estandar: codigo 0 si el proceso acaba con 0, si no 90000000 mas su estado. */
	public void OP004EXE(OplFunServices opServices, AppSistema opSistema, SrvConfig opConfig, Integer ipProceso) throws Exception
	{
		Process oProceso = Runtime.getRuntime().exec(opServices.getDataRec().substring(4));
		String szSalida = new String(oProceso.getInputStream().readAllBytes());
		int iEstado = oProceso.waitFor();

		opServices.setDataSend(szSalida);
		opServices.setReturnCode(iEstado == 0 ? 0 : 90000000 + iEstado);
	}
    
}
