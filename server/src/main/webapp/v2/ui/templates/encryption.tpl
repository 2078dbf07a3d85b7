<#-- The payload encryption script of IAMPayloadEncryptionAction (PAYLOAD_ENCRYPTION), served as
     text/javascript: whether payloads are encrypted and where the public key is fetched. -->
var isEncryptionEnabled = ${((isEncryptionEnabled!false)?string)};
var encWithTimeStamp = ${((encWithTimeStamp!false)?string)};
var accountsPublicKeyURL = "${(accountsPublicKeyURL!"")?js_string}";
