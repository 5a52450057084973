#!/usr/bin/env bash
# The start command: builds what it needs, starts the backend stand-in on 127.0.0.1, boots the app from its
# manifest in Robolectric and follows the steps in FILE (or standard input), one a line.
# usage: bash start.sh [FILE]      e.g.  printf 'tap Agree\nshot guest\n' | bash start.sh
set -eu
cd "$(dirname "$0")"
steps=$(mktemp); trap 'rm -f "$steps"' EXIT
if [ $# -gt 0 ]; then cat "$1" > "$steps"; elif [ ! -t 0 ]; then cat > "$steps"; fi
for j in /usr/lib/jvm/temurin-25-jdk-* /usr/lib/jvm/java-25-openjdk-* /usr/lib/jvm/temurin-21-jdk-* /usr/lib/jvm/java-21-openjdk-*; do
  [ -x "$j/bin/javac" ] && { export JAVA_HOME=$j; break; }
done
mvn -q -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dzao.steps="$steps" -DtrimStackTrace=false
