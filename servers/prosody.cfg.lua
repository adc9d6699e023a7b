-- Prosody configuration of the app's XMPP server (Debian's prosody 0.12), on this machine only.
-- servers/prosody.sh passes EDUPARENT_XMPP_DIR: the folder that holds its data, pid and log.
local run_dir = ENV_EDUPARENT_XMPP_DIR or "/tmp/eduparent-xmpp"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
proxy65_ports = { 5000 }
pidfile = run_dir .. "/prosody.pid"
data_path = run_dir .. "/data"
log = { info = run_dir .. "/prosody.log" }
certificates = run_dir
plugin_paths = { CFG_CONFIGDIR .. "/plugins" }

-- Smack 3.2.1 logs in with PLAIN over an unencrypted stream.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
-- The register page creates accounts in-band (RegisterActivity), from this machine only.
allow_registration = true
allowlist_registration_only = true
registration_allowlist = { "127.0.0.1", "::1" }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "private"; "vcard_legacy"; "offline"; "ping"; "time";
	"version"; "posix"; "groups"; "register"; "eduparent";
}
modules_disabled = { "s2s" }
-- Shared roster groups: the seed parents see each other as friends (see roster_groups.txt).
groups_file = "roster_groups.txt"

VirtualHost "smartct.cn"

-- Class rooms bj_<class id> and circle rooms qz_<circle id>: usable by the first who joins.
Component "conference.smartct.cn" "muc"
	muc_room_locking = false
	muc_room_default_persistent = true

-- PubSubService: "pubsub." + the service name; users of smartct.cn may create nodes (mod_eduparent).
Component "pubsub.smartct.cn" "pubsub"
	modules_enabled = { "eduparent" }
	pubsub_create_host = "smartct.cn"

-- File transfer: Smack offers SOCKS5 through this proxy and in-band bytestreams through the server.
Component "proxy.smartct.cn" "proxy65"
	proxy65_address = "127.0.0.1"
	proxy65_acl = { "smartct.cn" }
