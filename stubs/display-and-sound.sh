#!/usr/bin/env bash
# Stand-in for a desktop's display and sound card, for machines that have neither (servers, CI).
# Starts an Xvfb display and a PulseAudio server with a null sink (and a silent keeper stream, so that
# capture starts without delay), exports DISPLAY and PULSE_SERVER, runs the given command, then stops both.
# A display or sound server that is already set in the environment is used as it is.
#   stubs/display-and-sound.sh CMD...
set -eu
dir=$(mktemp -d /tmp/fc-env.XXXXXX)
pids=""
cleanup() { for p in $pids; do kill "$p" 2>/dev/null || true; done; rm -rf "$dir"; }
trap cleanup EXIT
trap 'exit 130' INT TERM
if [ -z "${DISPLAY:-}" ]; then
  Xvfb -displayfd 3 -screen 0 1280x1024x24 -nolisten tcp 3>"$dir/display" 2>"$dir/xvfb.log" &
  pids="$pids $!"
  for i in $(seq 100); do [ -s "$dir/display" ] && break; sleep 0.1; done
  export DISPLAY=":$(cat "$dir/display")"
fi
if [ -z "${PULSE_SERVER:-}" ]; then
  mkdir -p "$dir/run" "$dir/config"
  cat > "$dir/default.pa" <<PA
load-module module-null-sink sink_name=nullsink
load-module module-native-protocol-unix auth-anonymous=1 socket=$dir/native
set-default-sink nullsink
set-default-source nullsink.monitor
PA
  XDG_RUNTIME_DIR="$dir/run" XDG_CONFIG_HOME="$dir/config" pulseaudio -n -F "$dir/default.pa" --daemonize=no \
    --exit-idle-time=-1 --use-pid-file=no --realtime=no --high-priority=no >"$dir/pulse.log" 2>&1 &
  pids="$pids $!"
  for i in $(seq 100); do [ -S "$dir/native" ] && break; sleep 0.1; done
  export PULSE_SERVER="unix:$dir/native"
  pacat --playback --latency-msec=20 --format=s16le --rate=8000 --channels=1 /dev/zero &
  pids="$pids $!"
fi
"$@"
