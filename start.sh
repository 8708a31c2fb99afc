#!/usr/bin/env bash
# Starts the relay and registration stand-ins, then the MIDlet in MicroEmulator:
# headless by default, in a window with "gui". The hosts file points the code's host names here.
# The relay stops when its console input ends, so a sleep keeps that input open while this runs.
set -eu
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=cp.txt -Dmdep.includeScope=runtime
CP="target/classes:$(cat cp.txt)"
sleep infinity | java -cp "$CP" relay.RelayServer 4443 stubs/accounts.txt > relay.log 2>&1 &
java -cp "$CP" registration.RegistrationServer 80 443 > registration.log 2>&1 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
MAIN=org.microemu.app.Headless
[ "${1:-}" = gui ] && MAIN=org.microemu.app.Main
java -Djdk.net.hosts.file=stubs/hosts -Dpim.contacts.file=stubs/pim-contacts.txt -Dmicroedition.pim.version=1.0 \
  -cp "$CP" $MAIN --rms file --logCallLocation false core.IMLoader
