#!/usr/bin/env bash
# The start command: builds what it needs, starts the backend stand-in on 127.0.0.1, boots the app from its
# manifest in Robolectric and follows the steps in FILE (or standard input), one a line.
# usage: bash start.sh [FILE [IMAGE]]      e.g.  printf 'tap Agree\nshot guest\n' | bash start.sh
# IMAGE (or the environment variable ZAO_CAMERA_IMAGE) is the picture the camera sees (the setting zao.camera_image);
# without one it sees a drawn face. FILE "-" reads the steps from standard input.
# From a terminal (no FILE) the steps are read as they are typed (Ctrl-D ends), so a person can type the SMS code
# that the backend prints to the log ("[backend] SMS code for ..."); in steps given ahead, {sms} stands for that code.
set -eu
here=$PWD
camera=${2:-${ZAO_CAMERA_IMAGE:-}}
[ -n "$camera" ] && camera=$(realpath "$camera")
steps=$(mktemp); trap 'rm -f "$steps"' EXIT
if [ $# -gt 0 ] && [ "$1" != - ]; then cat "$1" > "$steps"; elif [ ! -t 0 ]; then cat > "$steps"; else
  rm -f "$steps"; mkfifo "$steps"
  echo "Type steps, one a line (Ctrl-D ends); the app's screen is printed after each." >&2
  exec 3<&0; cat <&3 > "$steps" & feeder=$!
fi
cd "$(dirname "$0")"
for j in /usr/lib/jvm/temurin-25-jdk-* /usr/lib/jvm/java-25-openjdk-* /usr/lib/jvm/temurin-21-jdk-* /usr/lib/jvm/java-21-openjdk-*; do
  [ -x "$j/bin/javac" ] && { export JAVA_HOME=$j; break; }
done
mvn -q -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dzao.steps="$steps" -Dzao.cwd="$here" \
  -Dzao.camera_image="$camera" -DtrimStackTrace=false || rc=$?
[ -n "${feeder:-}" ] && kill "$feeder" 2>/dev/null || true
exit "${rc:-0}"
