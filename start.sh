#!/usr/bin/env bash
# Runs a main class of the project from its root, against the stand-in exchanges.
# Usage: ./start.sh [--data FILE] <main class> [arguments...]
# Builds the project if it was not built yet and runs the class with the stand-in web (unless one
# already runs; with stubs/exchange-data.txt, or the data file named with --data) and the host
# names of the exchanges mapped to this machine.
set -e
cd "$(dirname "$0")"
data=stubs/exchange-data.txt
if [ "$1" = "--data" ]; then data=$2; shift 2; fi
if [ ! -f 001_test/target/classpath.txt ] || [ ! -f stubs/target/standin/hosts ]; then
  mvn -q -B install -DskipTests
  mvn -q -B -pl 001_test dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
cp=001_test/target/classes:002_better/target/classes:stubs/target/classes:$(cat 001_test/target/classpath.txt)
mkdir -p logs
# The stand-in web runs in the class's own JVM, so that its pages show what the class's orders
# took; one that already runs on port 80 is used as it is.
web=standin.StandInWeb
if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then web=; fi
exec java -Dstandin.data="$data" -Djdk.net.hosts.file=stubs/target/standin/hosts \
  -Djavax.net.ssl.trustStore=stubs/target/standin/standin.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "$cp" $web "$@"
