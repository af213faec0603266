-- An example game script for the start: it answers Java's events and calls a few jobs.

-- Calls the Java method `name` (LuaCallManager) with an optional parameter string.
function call(name, param)
  if param then dict_set_string(name, name .. "_parm", param) end
  dict_set_string("LuaCallEvent", "LuaCallEvent", name)
  OnLuaCall()
end

-- Every answer that Java sends with HandlerManager.luaCallEvent arrives here.
function luaCallEvent()
  print("event " .. dict_get_string("luaCallEvent", "event") .. " " .. dict_get_string("luaCallEvent", "json"))
end

function event_system_timer()
  print("timer " .. dict_get_int("SystemTimer", "Id", 0))
  call("CloseStartScreen")
end

call("getNetworkType")
print("network type " .. dict_get_string("networkType", "type"))

dict_set_string("checkUrlEncode", "content", "a b&c")
call("checkUrlEncode")
print("url encoded " .. dict_get_string("checkUrlEncode", "content"))

call("substringToLua", '{"lua_str":"hello","lua_str_len":3}')
print("substring " .. dict_get_string("substringToLua", "substringToLua_result"))

call("GetBatteryLevel")
call("getMachineId")

dict_set_int("SystemTimer", "Id", 1001)
dict_set_int("SystemTimer", "Time", 500)
call("StartSystemTimer")
