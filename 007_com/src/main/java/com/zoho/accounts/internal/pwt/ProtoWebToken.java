/*
 * Builds and checks signed protobuf tokens. init stores one process-wide instance holding a
 * PWTHandler, and getInstance returns it. newBuilder returns a builder whose interfaces force the
 * order header id, then payload, then build. build signs the header and payload through the
 * handler, adds the signature, optionally gzips the result, puts a one-byte compression flag in
 * front and Base64-URL encodes it. PWTVerifier reverses these steps, checks the signature against
 * the token rebuilt without it, and records the outcome instead of throwing.
 */
package com.zoho.accounts.internal.pwt;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.ProtoWebTokenProto;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.CodedInputStream;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtoWebToken
{
    private static final    Logger              LOGGER             = Logger.getLogger(ProtoWebToken.class.getName());
    private final           PWTHandler          handler;
    /**
     * Set by the first init; later init calls are ignored, so the first handler stays in use.
     */
    private static          ProtoWebToken       instance            = null;

    /* Proto-Web-Token (PWT): a token built on protobuf and signed with a digital signature. */
    private                                     ProtoWebToken(PWTHandler handler)
    {
        this.handler = handler;
    }

    public  static  void                        init(PWTHandler handler) throws IAMException
    {
        if(instance == null)
        {
            synchronized (ProtoWebToken.class)
            {
                if(instance == null)
                {
                    instance = new ProtoWebToken(handler);
                }
            }
        }
    }

    public  static  ProtoWebToken               getInstance() throws IAMException
    {
        // Calling this before init throws PWT105.
        if(instance == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.PWT105);
        }
        return instance;
    }

    /**
     * The Header type makes a caller set the header id first, then the payload, then call build.
     */
    public          Header                      newBuilder() throws IAMException
    {
        return new PWTBuilder();
    }

    public          PWTVerifier                 getVerifier(String base64Token) throws IAMException
    {
        return new PWTVerifier(base64Token);
    }

    public interface Header
    {
        Payload     setInternalHeaderId(int internalHeaderId) throws IAMException;
    }

    public interface Payload
    {
        Builder     setPayload(byte[] payload, long expiryTime) throws IAMException;

        Builder     setPayload(List<byte[]> payloads, long expiryTime) throws IAMException;
    }

    public interface Builder
    {
        String      build(boolean withCompression);
    }

    private class PWTBuilder implements Header, Payload, Builder
    {
        ProtoWebTokenProto.PWT.Builder      pwtBuilder      = ProtoWebTokenProto.PWT.newBuilder();

        public Builder                      setPayload(byte[] payload, long expiryTime) throws IAMException
        {
            // List.of rejects a null element, so a null array fails with NullPointerException
            // rather than PWT103.
            return setPayload(new ArrayList<>(List.of(payload)), expiryTime);
        }

        public Builder                      setPayload(List<byte[]> payloads, long expiryTime) throws IAMException
        {
            // A null or empty list throws PWT103; otherwise each array is copied into the payload.
            if (payloads != null && !payloads.isEmpty())
            {
                ProtoWebTokenProto.Payload.Builder  pwtPayload      = ProtoWebTokenProto.Payload.newBuilder();
                for(byte[] payload : payloads)
                {
                    pwtPayload.addPayloadBytes(ByteString.copyFrom(payload));
                }
                // Expiry is later compared with System.currentTimeMillis, so it must be an
                // absolute epoch time in milliseconds, not a duration.
                pwtPayload.setExpiryTime(expiryTime).build();
                pwtBuilder.setPayload(pwtPayload.build());
                return this;
            }
            LOGGER.log(Level.SEVERE, "@@@Exception since payload got null.Token generation failed.");
            throw new IAMException(IAMException.IAMErrorCode.PWT103);
        }

        public Payload                      setInternalHeaderId(int internalHeaderId) throws IAMException
        {
            // Zero and positive ids pass; the handler decides whether an id can be signed.
            if (internalHeaderId < 0)
            {
                LOGGER.log(Level.SEVERE, "@@@Exception since invalid header index has passed : {0}", internalHeaderId);
                throw new IAMException(IAMException.IAMErrorCode.PWT102);
            }
            ProtoWebTokenProto.Header protoHeader = ProtoWebTokenProto.Header.newBuilder().setInternalHeaderId(internalHeaderId).build();
            pwtBuilder.setHeader(protoHeader);
            return this;
        }

        public        String                build(boolean withCompression)
        {
            try
            {
                // The signed bytes are the token without a signature, which buildPartial allows.
                // The verifier clears the signature and serializes again, so only the signature
                // may change after this point.
                byte[] signature = handler.generateSignature(pwtBuilder.getHeader().getInternalHeaderId(), pwtBuilder.buildPartial().toByteArray());
                if(signature == null)
                {
                    LOGGER.log(Level.SEVERE, "@@@Exception occured while generation of PWT since signature got null");
                    return null;
                }
                pwtBuilder.setSignature(ByteString.copyFrom(signature));

                // Flag 0 means plain and 1 means gzipped. For example, a 40-byte token without
                // compression becomes 41 bytes starting with 0 before encoding.
                byte compressionFlag = 0;
                byte[] data = pwtBuilder.build().toByteArray();

                if(withCompression)
                {
                    compressionFlag = (byte) 1;
                    data = CodecUtil.compressWithGzip(data);
                }
                byte[] finalData = ProtoWebToken.addCompressionFlag(compressionFlag, data);

                return CodecUtil.BASE64_URL_ENCODE(finalData);
            }
            catch (Exception ex)
            {
                // Any failure in signing, compressing or encoding is logged and returns null, so
                // callers must check for null.
                LOGGER.log(Level.SEVERE, "@@@Exception occured while compressing of PWT", ex);
                return null;
            }
        }
    }

    public class PWTVerifier
    {
        private final ProtoWebTokenProto.PWT             pwt;
        private final boolean                            isValidToken;

        public PWTVerifier(String base64Token) throws IAMException
        {
            // Strings that IAMUtil.isValid rejects throw PWT101; every later failure is caught
            // below.
            if (!IAMUtil.isValid(base64Token))
            {
                throw new IAMException(IAMException.IAMErrorCode.PWT101);
            }

            ProtoWebTokenProto.PWT pwt = null;
            boolean validToken = false;

            try
            {
                byte[] decodedBytes = CodecUtil.BASE64_URL_DECODE(base64Token);
                // Only a first byte of exactly 1 means gzip; any other value is read as plain.
                boolean compressed = decodedBytes[0] == (byte) 1;
                byte[] data = ProtoWebToken.removeCompressionFlag(decodedBytes);

                if (compressed)
                {
                    data = CodecUtil.decompressWithGzip(data);
                }
                CodedInputStream inputStream = CodedInputStream.newInstance(data);
                pwt = ProtoWebTokenProto.PWT.parseFrom(inputStream);

                // Clearing the signature and serializing again gives the same bytes the builder
                // signed.
                validToken = handler.verifySignature(pwt.getHeader().getInternalHeaderId(), pwt.toBuilder().clearSignature().build().toByteArray(), pwt.getSignature().toByteArray());
            }
            catch (Exception ex)
            {
                // A decode, parse or verify error leaves the token invalid, and pwt stays set if
                // parsing had already succeeded.
                LOGGER.log(Level.SEVERE, "Error validating token");
                LOGGER.log(Level.SEVERE, "Exception details:", ex);
            }
            finally
            {
                // Assigning in finally gives both final fields a value on every path.
                this.pwt = pwt;
                this.isValidToken = validToken;
            }
        }

        public boolean isValidToken()
        {
            return isValidToken;
        }

        /**
         * Ignores the signature and the expiry; returns null when parsing failed or there is no
         * payload.
         */
        public List<byte[]> getRawPayload()
        {
            List<byte[]> payloads = null;
            if(pwt != null && pwt.hasPayload())
            {
                payloads = new ArrayList<>();
                for(ByteString payload : pwt.getPayload().getPayloadBytesList())
                {
                    payloads.add(payload.toByteArray());
                }
            }
            return payloads;
        }

        public boolean isValidPayload()
        {
            // Needs a good signature, a payload and an expiry strictly later than now; an expiry
            // equal to the current millisecond fails.
            return isValidToken && pwt.hasPayload() && pwt.getPayload().getExpiryTime() > System.currentTimeMillis();
        }

        public byte[] getValidatedPayload() throws IAMException
        {
            // Returns only the first payload, or null when there is none or the payload is not
            // valid.
            return isValidPayload() && pwt.getPayload().getPayloadBytesCount() != 0 ? pwt.getPayload().getPayloadBytes(0).toByteArray() : null;
        }

        public List<byte[]> getValidatedPayloadList() throws IAMException
        {
            List<byte[]> payloads = null;
            if(isValidPayload())
            {
                payloads = new ArrayList<>();
                for(ByteString payload : pwt.getPayload().getPayloadBytesList())
                {
                    payloads.add(payload.toByteArray());
                }
            }
            return payloads;
        }


        public byte[] getVerifiedPayload()
        {
            // Checks the signature but not the expiry.
            return this.isValidToken && pwt.getPayload().getPayloadBytesCount() != 0 ? pwt.getPayload().getPayloadBytes(0).toByteArray() : null;
        }

        public List<byte[]> getVerifiedPayloadList() throws IAMException
        {
            // Like getValidatedPayloadList but without the expiry check.
            List<byte[]> payloads = null;
            if(isValidToken)
            {
                payloads = new ArrayList<>();
                for(ByteString payload : pwt.getPayload().getPayloadBytesList())
                {
                    payloads.add(payload.toByteArray());
                }
            }
            return payloads;
        }
    }

    private static byte[] addCompressionFlag(byte flag, byte[] original)
    {
        // Puts the flag in front, so flag 1 and [a, b] give [1, a, b].
        byte[] newArray = new byte[original.length + 1];
        newArray[0] = flag;
        System.arraycopy(original, 0, newArray, 1, original.length);
        return newArray;
    }

    private static byte[] removeCompressionFlag(byte[] data)
    {
        if (data == null)
        {
            return null;
        }

        // Reverses addCompressionFlag by dropping the first byte.
        byte[] originalData = new byte[data.length - 1];
        System.arraycopy(data, 1, originalData, 0, originalData.length);

        return originalData;
    }
}
