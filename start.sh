#!/usr/bin/env bash
# Runs a main class of the project from its root, against the stand-in exchanges.
# Usage: ./start.sh [--data FILE] <main class> [arguments...]
# Builds the project if it was not built yet, starts the stand-in web in the background unless it
# already runs (with stubs/exchange-data.txt, or the data file named with --data), and runs the
# class with the host names of the exchanges mapped to this machine.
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
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
  nohup java -cp stubs/target/classes standin.StandInWeb "$data" > logs/standin.log 2>&1 &
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break; sleep 0.2; done
fi
exec java -Dstandin.data="$data" -Djdk.net.hosts.file=stubs/target/standin/hosts \
  -Djavax.net.ssl.trustStore=stubs/target/standin/standin.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "$cp" "$@"
