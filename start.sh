#!/bin/sh
# The program's start: builds, then launches the game under Robolectric with the GL and server stand-ins.
# Commands on its input: swipe X1 Y1 X2 Y2, tap X Y, back, look, wait N, type TEXT, quit (screen pixels).
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
	-cp target/test-classes:target/classes:target/monitor/classes.jar:"$(cat target/classpath.txt)" \
	com.galvarix.kungfu.game.Start
