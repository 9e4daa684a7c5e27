/*
 * Gives HttpClient's NTLM scheme a message engine backed by jCIFS. The scheme first asks for a
 * Type 1 negotiate message. It then hands back the server's base64 Type 2 challenge, from which
 * the engine builds the Type 3 answer carrying the credentials. Both messages travel
 * base64-encoded.
 */
package net.jaltania.android.ntlm;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NTLMSchemeFactory implements AuthSchemeFactory
{
    public AuthScheme newInstance(HttpParams params)
    {
        return new NTLMScheme(new JCIFSEngine());
    }

    private static class JCIFSEngine implements NTLMEngine
    {
        public String generateType1Msg(String domain, String workstation) throws NTLMEngineException
        {
            Type1Message message = new Type1Message(Type1Message.getDefaultFlags(), domain, workstation);
            return Base64.encode(message.toByteArray());
        }

        public String generateType3Msg(String username, String password, String domain, String workstation, String challenge) throws NTLMEngineException
        {
            try
            {
                Type2Message type2 = new Type2Message(Base64.decode(challenge));
                // The flags are derived from the server's challenge, so the answer matches what
                // the server offered. jCIFS takes password, domain, user and workstation in a
                // different order from this method's parameters.
                Type3Message type3 = new Type3Message(type2, password, domain, username, workstation, Type3Message.getDefaultFlags(type2));
                return Base64.encode(type3.toByteArray());
            } catch (IOException ex)
            {
                // A challenge jCIFS cannot parse is rethrown as NTLMEngineException, the only
                // checked exception this interface allows.
                throw new NTLMEngineException("Invalid NTLM challenge", ex);
            }
        }
    }
}
