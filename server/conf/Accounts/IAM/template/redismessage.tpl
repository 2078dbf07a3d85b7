{
  "Clear Cache": {"handler": "com.zoho.accounts.messaging.RedisMessageHandler", "method": "clearCache"}
}
