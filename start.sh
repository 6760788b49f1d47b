#!/usr/bin/env bash
# Starts the stand-in live server and the live screen under Robolectric (the host: LiveHost), then
# plays the given steps and prints what a person would see after each (README, "Start").
# usage: ./start.sh [--data FILE] [--port N] [STEP ...]
set -euo pipefail
cd "$(dirname "$0")"
port=8818
data=()
while [ $# -gt 0 ]; do
  case "$1" in
    --data) data=("$(realpath "$2")"); shift 2 ;;
    --port) port=$2; shift 2 ;;
    *) break ;;
  esac
done
out=target/start
rm -rf "$out" && mkdir -p "$out"
python3 stubs/server/live_server.py --port "$port" "${data[@]}" > "$out/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
  kill -0 $server 2>/dev/null || { cat "$out/server.log"; exit 1; }
  sleep 0.2
done
touch "$out/report.txt"
tail -n +1 -F "$out/report.txt" 2>/dev/null &
follower=$!
trap 'kill $server $follower 2>/dev/null || true' EXIT
status=0
mvn -q test -Dtest=LiveHost -Dlive.server="http://127.0.0.1:$port" -Dsteps="$*" -Dout="$out" > "$out/host.log" 2>&1 || status=$?
sleep 0.5
if [ $status -ne 0 ]; then
  echo "the host failed (its log: $out/host.log):"
  grep -v "^\[Robolectric\] WARN" "$out/host.log" | tail -40
fi
exit $status
