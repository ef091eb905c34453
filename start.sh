#!/usr/bin/env bash
# Starts the program: the backend stand-in as its own process, then the app's first screen under
# Robolectric, drawn to target/screen.png. "start.sh stub" runs the stand-in alone, in the foreground.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
stub=(java -cp "target/classes:$(cat target/cp.txt)" stub.backend.StubServer)
if [ "${1:-}" = stub ]; then
  exec "${stub[@]}"
fi
"${stub[@]}" &
trap 'kill $!' EXIT
sleep 3
mvn -q -B surefire:test -Dtest=StartScreen
echo "Screen: $(pwd)/target/screen.png"
