#!/usr/bin/env bash
# The app's XMPP server: Debian's prosody with servers/prosody.cfg.lua, on 127.0.0.1:5222.
#   servers/prosody.sh setup   stops it if it runs; new run folder, and the accounts of the users
#                              in the stand-in's seed that have a password (tests and a run use them)
#   servers/prosody.sh start   starts prosody in the background, returns once it listens
#   servers/prosody.sh stop    stops it
# Data, pid and log live in $EDUPARENT_XMPP_DIR (default /tmp/eduparent-xmpp).
set -euo pipefail
cd "$(dirname "$0")"
export EDUPARENT_XMPP_DIR="${EDUPARENT_XMPP_DIR:-/tmp/eduparent-xmpp}"
cfg="$PWD/prosody.cfg.lua"

case "${1:-}" in
setup)
	prosodyctl --config "$cfg" stop >/dev/null 2>&1 || true
	rm -rf "$EDUPARENT_XMPP_DIR"
	mkdir -p "$EDUPARENT_XMPP_DIR/data"
	# Run as root, prosody writes as the prosody user.
	if [ "$(id -u)" = 0 ]; then chown -R prosody:prosody "$EDUPARENT_XMPP_DIR"; fi
	python3 -c 'import json, sys
for u in json.load(open(sys.argv[1]))["users"]:
	if "password" in u: print(u["account"], u["password"])' ../stubs/com/talralix/edu/standin/seed.json |
	while read -r account password; do
		prosodyctl --config "$cfg" register "$account" smartct.cn "$password"
	done
	;;
start)
	if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
		echo "127.0.0.1:5222 is taken already" >&2
		exit 1
	fi
	# prosodyctl runs prosody in the background, as the prosody user when started as root.
	prosodyctl --config "$cfg" start
	for _ in $(seq 50); do
		if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then exit 0; fi
		sleep 0.2
	done
	echo "prosody did not start; see $EDUPARENT_XMPP_DIR/prosody.log" >&2
	exit 1
	;;
stop)
	prosodyctl --config "$cfg" stop
	;;
*)
	echo "usage: $0 setup|start|stop" >&2
	exit 2
	;;
esac
