/*
 * Stand-in (test code) for the user's PC client's answers to two message types of the team and
 * skills screens, added to the PC stand-in through PcPeer.handle:
 * - team_chat_request (inside the oob envelope's data, or bare): the PC runs the team on the goal.
 *   It answers team_chat_progress (the plan), per agent team_chat_agent_stream (thinking → working
 *   → complete, each agent taking one part of the goal), then team_chat_result {ok, requestId,
 *   summary, tasks, agentResults, totalTokens, outputTokens}; tokens are counted from the texts
 *   (one per character). An empty goal or no agents end with ok:false.
 * - skill_install_request: the PC "installs" the skill: it is added to Account.data
 *   "pc.skills.installed" and answered with skill_install_result {skillName, ok, command}.
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class TeamPcAnswers {

    private TeamPcAnswers() {
    }

    static void register() {
        PcPeer.handle("team_chat_request", TeamPcAnswers::teamChat);
        PcPeer.handle("skill_install_request", TeamPcAnswers::skillInstall);
    }

    private static JSONObject inner(JSONObject msg) {
        JSONObject d = msg.optJSONObject("data");
        return d != null ? d : msg;
    }

    private static void teamChat(PcPeer pc, JSONObject msg) throws Exception {
        JSONObject req = inner(msg);
        StubServer.get().record("pc.team_chat_request", req);
        String requestId = req.optString("requestId");
        String team = req.optString("teamName", "团队");
        String goal = req.optString("goal").trim();
        JSONArray agents = req.optJSONArray("agents");
        int n = agents == null ? 0 : agents.length();
        if (goal.isEmpty() || n == 0) {
            pc.send(new JSONObject().put("type", "team_chat_result").put("requestId", requestId).put("ok", false)
                    .put("error", goal.isEmpty() ? "目标为空" : "团队没有成员"));
            return;
        }
        List<String> parts = split(goal, n);
        pc.send(new JSONObject().put("type", "team_chat_progress").put("requestId", requestId).put("phase", "planning")
                .put("message", "「" + team + "」已把目标拆成 " + n + " 个子任务"));

        JSONArray tasks = new JSONArray();
        JSONArray results = new JSONArray();
        int outChars = 0;
        for (int i = 0; i < n; i++) {
            String name = agents.getJSONObject(i).optString("name", "Agent" + (i + 1));
            String part = parts.get(i);
            stream(pc, requestId, name, "thinking", "分析「" + part + "」");
            stream(pc, requestId, name, "working", "；处理中");
            String output = name + " 已完成「" + part + "」（第 " + (i + 1) + "/" + n + " 部分）";
            stream(pc, requestId, name, "complete", output);
            outChars += output.length();
            tasks.put(new JSONObject().put("title", part).put("assignee", name).put("status", "done").put("result", output));
            results.put(new JSONObject().put("agentName", name).put("output", output));
        }
        JSONObject image = req.optJSONObject("imageAttachment");
        String summary = "「" + team + "」完成目标：" + goal + "（" + n + " 个子任务"
                + (image != null ? "，参考了附图 " + image.optString("name") : "") + "）";
        pc.send(new JSONObject().put("type", "team_chat_result").put("requestId", requestId).put("ok", true)
                .put("summary", summary).put("tasks", tasks).put("agentResults", results)
                .put("outputTokens", outChars).put("totalTokens", outChars + goal.length()));
    }

    private static void stream(PcPeer pc, String requestId, String agent, String phase, String text) throws Exception {
        pc.send(new JSONObject().put("type", "team_chat_agent_stream").put("requestId", requestId)
                .put("agentName", agent).put("phase", phase).put("text", text));
    }

    /** The goal cut into n consecutive parts (whole goal for each when it is shorter than n). */
    private static List<String> split(String goal, int n) {
        List<String> out = new ArrayList<>();
        int len = goal.length();
        for (int i = 0; i < n; i++) {
            int a = len >= n ? i * len / n : 0;
            int b = len >= n ? (i + 1) * len / n : len;
            out.add(goal.substring(a, b));
        }
        return out;
    }

    private static void skillInstall(PcPeer pc, JSONObject msg) throws Exception {
        JSONObject req = inner(msg);
        String name = req.optString("skillName").trim();
        boolean ok = !name.isEmpty();
        if (ok) {
            @SuppressWarnings("unchecked")
            Set<String> installed = (Set<String>) pc.account.data.computeIfAbsent("pc.skills.installed",
                    k -> ConcurrentHashMap.newKeySet());
            installed.add(name);
        }
        pc.send(new JSONObject().put("type", "skill_install_result").put("skillName", name).put("ok", ok)
                .put("command", req.optString("installCommand")));
    }
}
