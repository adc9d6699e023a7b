-- What the app's Smack 3.2.1 client expects of its server beyond prosody's own modules.
-- On a VirtualHost: offline messages carry the legacy jabber:x:delay stamp that CzingChatManager
-- filters on. On a pubsub component with pubsub_create_host set: users of that host may create
-- nodes (prosody lets only admins), and own the nodes they create. A session replaced by a new
-- login ends with a bare <conflict/> stream error: Smack 3.2.1 takes the last child of
-- <stream:error> as its condition, and prosody's <text/> would hide the conflict.
local datetime = require "util.datetime";
local jid_host = require "util.jid".host;

local create_host = module:get_option_string("pubsub_create_host");
if create_host then
	local service = module:depends("pubsub").get_service();
	local get_affiliation = service.config.get_affiliation;
	service.config.get_affiliation = function (jid, node, action)
		if action == "create" and jid_host(jid) == create_host then
			return "owner";
		end
		return get_affiliation(jid, node, action);
	end;
else
	module:hook("pre-session-close", function (event)
		if type(event.reason) == "table" and event.reason.condition == "conflict" then
			event.reason = "conflict";
		end
	end);
	module:hook("message/offline/handle", function (event)
		event.stanza:tag("x", { xmlns = "jabber:x:delay", from = module.host, stamp = datetime.legacy() }):up();
	end, 1);
end
