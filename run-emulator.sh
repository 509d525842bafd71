#!/usr/bin/env bash
# Builds the MIDlet and starts unnamed.PaderSyncSFTPJ2ME in MicroEmulator.
# RMS and the JSR-75 file roots live under $EMU_HOME (default ./emulator-home):
#   $EMU_HOME/.microemulator/suite-null/*.rs      record stores
#   $EMU_HOME/.microemulator/filesystem/c/, e/    the phone's file roots
# Without a DISPLAY an Xvfb server is started on :99 (Debian's xvfb is installed when missing).
set -euo pipefail
cd "$(dirname "$0")"
EMU_HOME=${EMU_HOME:-$PWD/emulator-home}
mkdir -p "$EMU_HOME"
mvn -B -q -DskipTests package
mvn -B -q dependency:copy -Dartifact=org.microemu:microemulator:2.0.4 -DoutputDirectory=target/lib
mvn -B -q dependency:copy -Dartifact=org.microemu:microemu-jsr-75:2.0.4 -DoutputDirectory=target/lib
mvn -B -q dependency:copy -Dartifact=com.jcraft:jzlib:1.1.3 -DoutputDirectory=target/lib
mvn -B -q dependency:copy -Dartifact=org.microemu:microemu-device-large:2.0.4 -DoutputDirectory=target/lib
# MicroEmulator loads javax.* only from its own class path, so the JSR-211 stand-in goes there
mkdir -p target/stubs-classes
javac -nowarn --release 8 -d target/stubs-classes $(find stubs/java -name '*.java')
if [ -z "${DISPLAY:-}" ]; then
    export DISPLAY=:99
    if ! command -v Xvfb >/dev/null 2>&1; then
        apt-get update -qq && apt-get install -y -qq xvfb >/dev/null
    fi
    if ! xdpyinfo >/dev/null 2>&1; then
        Xvfb :99 -screen 0 1024x768x24 -nolisten tcp >/dev/null 2>&1 &
        sleep 1
    fi
fi
exec java -Duser.home="$EMU_HOME" -Dmicroedition.chapi.version=1.0 \
    -Djdk.net.hosts.file="$PWD/stubs/hosts" \
    -cp target/lib/microemulator-2.0.4.jar:target/lib/microemu-jsr-75-2.0.4.jar:target/lib/jzlib-1.1.3.jar:target/lib/microemu-device-large-2.0.4.jar:target/stubs-classes \
    org.microemu.app.Main --device org/microemu/device/large/device.xml \
    --impl org.microemu.cldc.file.FileSystem \
    --appclasspath target/classes unnamed.PaderSyncSFTPJ2ME --propertiesjad PaderSyncSFTP.jad "$@"
