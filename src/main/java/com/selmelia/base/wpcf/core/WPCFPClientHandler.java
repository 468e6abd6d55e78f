package com.selmelia.base.wpcf.core;

import org.apache.mina.core.session.IoSession;

/**
 * 定义WPCFPClient接收服务器数据后的处理接口
 */
public interface WPCFPClientHandler {

    /**
     * 接收到第三方的消息
     * 
     * @param clientId
     *            客户端
     * @param session
     *            请求源session
     * @param serverName
     *            消息处理的服务器名称
     * @param messageId
     *            消息序列号
     * @param command
     *            消息命令码
     * @param body
     *            消息正文
     * @param appVersion
     *            消息发送方应用版本号
     */
    public void receivedMessage(String clientId, IoSession session, String serverName,
            String messageId, int command, byte[] body, byte appVersion);

    /**
     * 消息发送后，第三方服务器的回应
     * 
     * @param clientId
     *            客户端
     * @param serverName
     *            消息处理的服务器名称
     * @param messageId
     *            消息序列号
     * @param resultCode
     *            响应结果
     * @param body
     *            相应内容
     * @param appVersion
     *            响应方应用版本号
     */
    public void messageResponsed(String clientId, String serverName, String messageId,
            int resultCode, byte[] body, byte appVersion);

    /**
     * 通知发往客户端被踢出的原因，客户端可根据踢出的原因，采取是否在连接的措施
     * 
     * @param clientId
     * @param reason
     */
    public void kickedOutByServer(String clientId, int reason);
}
