#!/usr/bin/env bash
# Starts the stand-ins for the app's servers, then runs the app in its host here, Robolectric
# (src/test/java/com/taldalio/CricketLiveLine/StartApp.java), which prints its three lists and the chat connection's state.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/xmpp-server
python3 -m http.server 80 --bind 127.0.0.1 --directory stubs/scores-api >/dev/null 2>&1 &
trap 'kill $!' EXIT
mvn -q -B test -Dtest=StartApp
