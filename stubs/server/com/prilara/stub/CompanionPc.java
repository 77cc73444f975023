/*
 * Stand-in for the PC client's Claude Code runner (test code): the PC stand-in's answer to the
 * companion's claude_code_task_request. A single task streams its answer as deltas, pauses as a
 * run would, and ends with claude_code_task_result carrying the whole output and an inline HTML
 * artifact made from the prompt; a group task (action group_task) has each named agent contribute
 * its part and attaches the report as markdown. An empty prompt fails with "empty_prompt".
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class CompanionPc {

    /** Wall-clock pause between the streamed deltas and the result. */
    static final long RESULT_PAUSE_MS = 600;

    private CompanionPc() {
    }

    static void register() {
        PcPeer.handle("claude_code_task_request", CompanionPc::answer);
    }

    private static void answer(PcPeer pc, JSONObject m) throws Exception {
        String id = m.optString("requestId", m.optString("taskId"));
        String prompt = m.optString("prompt", "").trim();
        JSONObject result = new JSONObject().put("type", "claude_code_task_result").put("requestId", id)
                .put("taskId", m.optString("taskId", id));
        if (prompt.isEmpty()) {
            pc.send(result.put("ok", false).put("error", "empty_prompt"));
            return;
        }
        boolean group = "group_task".equals(m.optString("action"));
        List<String> deltas = new ArrayList<>();
        String fileName;
        String fileType;
        String file;
        if (group) {
            JSONArray agents = m.optJSONArray("agents");
            StringBuilder md = new StringBuilder("# 协作报告：" + prompt + "\n\n");
            for (int i = 0; agents != null && i < agents.length(); i++) {
                JSONObject a = agents.getJSONObject(i);
                String part = "【" + a.optString("name", a.optString("id")) + "】" + a.optString("role", "") + "：" + prompt + "\n";
                deltas.add(part);
                md.append("## ").append(a.optString("name")).append("\n").append(a.optString("description", a.optString("role")))
                        .append("\n\n");
            }
            fileName = "report.md";
            fileType = "text/markdown";
            file = md.toString();
        } else {
            deltas.add("已在电脑上执行：");
            deltas.add(prompt);
            deltas.add("\n结果已保存为 result.html");
            fileName = "result.html";
            fileType = "text/html";
            file = "<!DOCTYPE html><html><head><title>" + prompt + "</title></head><body><h1>" + prompt
                    + "</h1><p>由电脑端 Claude Code 生成</p></body></html>";
        }
        StringBuilder output = new StringBuilder();
        for (String d : deltas) {
            output.append(d);
            pc.send(new JSONObject().put("type", "claude_code_task_progress").put("requestId", id)
                    .put("taskId", m.optString("taskId", id)).put("phase", "delta").put("delta", d));
        }
        Thread.sleep(RESULT_PAUSE_MS);
        JSONObject artifact = new JSONObject().put("name", fileName).put("inline", true).put("type", fileType)
                .put("content_base64", Base64.getEncoder().encodeToString(file.getBytes(StandardCharsets.UTF_8)));
        pc.send(result.put("ok", true).put("output", output.toString()).put("artifacts", new JSONArray().put(artifact)));
    }
}
