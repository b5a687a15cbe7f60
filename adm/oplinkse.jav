[OPLDEMO1]
OPLBufferSize=1024
OPLProcesos=4
OPLPuerto=7001
OPLDescripcion=Servidor de demostracion
OPLDebug=0
OPLDebugFile=.
OPLLog=1
OPLLogFile=.
OPLImport=BrireZo
OPLSeguridad=0
OPLRecargar=0
OPLLibraries=OplFunctions
