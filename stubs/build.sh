#!/usr/bin/env bash
# Builds the stand-ins into target/stubs: FastDraw.jar (version 1.0), the silent update that the
# update server stand-in serves (FastDraw.zip holding a FastDraw.jar of the version in
# FastDrawUpdate.xml, and FastDraw.md5), and the installer stand-in (after `mvn -B -DskipTests
# package`). Given a folder, it also makes that folder a FastDraw installation of version 1.0
# (appConfig.xml and FastDraw.jar).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
served=stubs/server/silentUpdates/FastDraw/football
rm -rf $out && mkdir -p $out/classes $out/update
javac -d $out/classes stubs/fastdraw/com/wellarel/fastdraw/FastDrawGUI.java
fastdraw_jar() {
	printf 'Implementation-Version: %s\n' "$1" > $out/manifest
	jar --create --file "$2/FastDraw.jar" --manifest $out/manifest -C $out/classes .
}
fastdraw_jar 1.0 $out
fastdraw_jar "$(sed -n 's/.*<File .*version="\([^"]*\)".*/\1/p' $served/FastDrawUpdate.xml)" $out/update
rm -f $served/FastDraw.zip
jar --create --no-manifest --file $served/FastDraw.zip -C $out/update FastDraw.jar
md5sum $served/FastDraw.zip | cut -d' ' -f1 > $served/FastDraw.md5
javac -nowarn -d $out/installer -cp "target/classes:target/lib/*" stubs/installer/InstallerStandIn.java
if [ $# -gt 0 ]; then
	mkdir -p "$1"
	cp $out/FastDraw.jar "$1/"
	cat > "$1/appConfig.xml" <<XML
<?xml version="1.0" encoding="UTF-8" standalone="no"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<properties>
<entry key="currentVersion">1.0</entry>
</properties>
XML
	echo "FastDraw 1.0 installed in $1"
fi
