#!/bin/sh
# Arranca los servidores de $OPENLINK_HOME/adm/oplinkse.jav: todos, o los indicados como
# argumentos. OPLINKRS lo programa con "at" desde la carpeta de trabajo del servidor.
# Las carpetas de las librerias de usuario (OPLImport/OPLLibraries) se dan en CLASSPATH.
: "${OPENLINK_HOME:=$(cd "$(dirname "$0")" && pwd)}"
export OPENLINK_HOME
exec java -Dfile.encoding=ISO-8859-1 -cp "$OPENLINK_HOME/target/classes:$OPENLINK_HOME/target/lib/*${CLASSPATH:+:$CLASSPATH}" BelriLix.AppArrancar "$@"
