/*
 * Server configuration carrying the agent share title and description; the JSONField names map the
 * keys agent_share_title and agent_share_des for fastjson both when parsing and when writing.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 后台配置
 */
public class ConfigBean {

    private String agentShareTitle;
    private String agentShareDes;

    @JSONField(name = "agent_share_title")
    public String getAgentShareTitle() {
        return agentShareTitle;
    }

    @JSONField(name = "agent_share_title")
    public void setAgentShareTitle(String agentShareTitle) {
        this.agentShareTitle = agentShareTitle;
    }

    @JSONField(name = "agent_share_des")
    public String getAgentShareDes() {
        return agentShareDes;
    }

    @JSONField(name = "agent_share_des")
    public void setAgentShareDes(String agentShareDes) {
        this.agentShareDes = agentShareDes;
    }
}
