package BrireZo;

import BelsaNex.OpenLinkException;
import BelsaNex.OplLogDeb;

import SelroTro.SrvConfig;

import java.io.FileInputStream;

class MspecLoader extends ClassLoader{

	public MspecLoader() {
		super();
	}

	public Class findClass(String className,
							SrvConfig srvc,
							String lib) throws OpenLinkException {
								
		Class 	mspec = null;
		byte 	classData[];
		
        OplLogDeb  oLG = new OplLogDeb(srvc.getSrvLogFile(),srvc.getSrvDebugFile());
	try{
            classData  = loadClassData(className,srvc);	
		if (classData  == null) {
			return findSystemClass(className);
		} else {
			mspec=defineClass(lib,classData,0,classData.length);
                        oLG.escribeServidor("Se ha ejecutado defineClass");
			
		}
		   }catch(Throwable  class_error) {
						// lanzar excepcion aqui
         	        oLG.escribeServidor("ClassFormatError capturado");
            oLG.escribeServidor(class_error.getMessage());
            		throw new OpenLinkException(21522900,class_error.getMessage());
		}
                if  (mspec == null){
                   oLG.escribeServidor("mspec es NULL");
                  throw new OpenLinkException(21522900,"defineClass("+srvc.getImport() +"."+ lib +","+ classData  + ","+ 0 + ","+classData.length+") es nulo");
                 }  
        		oLG.escribeServidor("antes del return en findClass");
		return mspec;
												}
	public Class loadClass(String className ,SrvConfig srvcq,String lib) throws OpenLinkException {
		return (findClass(className,srvcq,lib));
	}

	private byte[] loadClassData(String className ,SrvConfig srvc) throws Exception {
		
		if (className.startsWith(srvc.getClassPath())) 
		{
		try (FileInputStream	fi 	= new FileInputStream(className)) {
		byte			data[]	= new byte[fi.available()];

        		fi.read(data);
        return data;}}
			else { return null; }};
	}
