/*
 * Sends one invoice to KSeF inside an existing session. send() runs three steps in order:
 * validate() checks the input, generateXml() turns the Faktura into XML held in xmlContent, and
 * submitInvoice() builds an encrypted JSON body from that XML and posts it. The encryptor must be
 * set before send(), because buildRequestBody() takes its hash, key and IV from it. The
 * constructor argument is stored as the session token, while the session reference that validate()
 * checks and the URL uses is set separately through setSessionReference(). On an accepted response
 * the parsed result is kept in acceptedModel.
 */
package unnamed;

import jakarta.xml.bind.JAXBException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.InvoiceAcceptedModel;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.send.InvoiceSendReq;

public class KsefSendInvoiceRequest extends KsefRequest{
    EncryptionContext encryptor = null;
    private InvoiceXmlWriter xmlWriter;
    private String xmlContent;
    private String endpointUrl ;
    private String sessionReference;
    private String invoiceHash;
    private Faktura invoice;
    
    private InvoiceAcceptedModel acceptedModel;

    /**
     * reset() leaves the registration-details error code and an empty message as the starting
     * state.
     */
    public KsefSendInvoiceRequest(String sessionToken){

        this.requestName = "Ksef request: SendInvoice";
        this.setSessionToken(sessionToken);
        this.setOperation(SessionOperation.Invoice_Session_Send_Invoices);
        
        xmlWriter = null;
        reset();
    }

    /**
* @return the encryptor
*/
    public EncryptionContext getEncryptor() {
        return encryptor;
    }

    /**
    * @param encryptor the encryptor to set
    */
    public void setEncryptor(EncryptionContext encryptor) {
        this.encryptor = encryptor;
    }

    /**
    * @return the acceptedModel
    */
    public InvoiceAcceptedModel getAcceptedModel() {
        return acceptedModel;
    }

    /**
* @return the endpointUrl
*/
 @Override
public String getEndpointUrl() {
   return endpointUrl;
}

/**
* @param endpointUrl the endpointUrl to set
*/
 @Override
public void setEndpointUrl(String endpointUrl) {
   this.endpointUrl = endpointUrl;
}

/**
* @return the sessionReference
*/
    public String getSessionReference() {
        return sessionReference;
    }

    /**
    * @param sessionReference the sessionReference to set
    */
    public void setSessionReference(String sessionReference) {
        this.sessionReference = sessionReference;
    }

    /**
    * @return the invoiceHash
    */
    public String getInvoiceHash() {
        return invoiceHash;
    }

    /**
    * @param invoiceHash the invoiceHash to set
    */
    public void setInvoiceHash(String invoiceHash) {
        this.invoiceHash = invoiceHash;
    }

    /**
    * @return the invoice
    */
    public Faktura getInvoice() {
        return invoice;
    }

    /**
    * @param invoice the invoice to set
    */
    public void setInvoice(Faktura invoice) {
        this.invoice = invoice;
        // the writer wraps one invoice, so a new invoice gets a new writer in generateXml()
        this.xmlWriter = null;
    }

   /**
    * Each step reports its own error and returns early, so a failed validation stops XML
    * generation and a failed XML step stops the upload.
    */
   public void send()
   {
     log(Level.INFO, "Rozpoczecie wykonania przeslania faktury do KSeF", requestName);
     if(validate() == false)
     {
         return;
     }
     if(generateXml() == false)
     {
         return;
     }
     submitInvoice();
   }
   @Override
   protected boolean validate()
   {
       log(Level.INFO, "Sprawdzenie parametrów przesłania faktury", requestName);
       super.validate();
      
       if(getSessionReference() == null || getSessionReference().trim().isEmpty())
       {
           getValidationErrors().append("- numer referencyjny sesji nie został podany");
       }
       if(getInvoice() == null)
       {
            getValidationErrors().append("- faktura nie została podana");
       }
     
       if (getValidationErrors().length() > 0) {
        getValidationErrors().insert(0, "Żądanie przesłania faktury nie mogło zostać wykonane z powodu błędu:\n");
        reportError(getValidationErrors().toString(), null, KsefErrorCode.errPcKSeF_SEND_INVOICE_INCORRECT_REGISTRATION_DETAILS);
       return false;
       } 
       else 
       {
        return true;
       }
   }

 /**
  * Sets the default error code and clears the message, so a new attempt does not carry the text of
  * an earlier one.
  */
 private void reset()
 {
    setErrorCode(KsefErrorCode.errPcKSeF_SEND_INVOICE_INCORRECT_REGISTRATION_DETAILS.getCode());
    setErrorMessage("");
 }

 private void submitInvoice()   
{ 
    String requestBody = "";

    reset();
    log(Level.INFO, "Wysyłanie faktury do KSeF", requestName);
    
     requestBody = buildRequestBody();
     log(Level.INFO, "Body: ".concat(requestBody), requestName);

     // An empty body means buildRequestBody() has already reported why, so nothing is sent.
     if (requestBody.isEmpty()) 
     {
        return;
     }

     // the operation's URL template carries a {referenceNumber} placeholder for the session
     setUrl(getOperation().getUrlTemplate().replaceAll("\\{referenceNumber\\}",this.getSessionReference()));

     String result = sendRequest(requestBody, null, KsefErrorCode.errPcKSeF_SEND_INVOICE_EXECUTION_ERROR);

     try {
         // Only HTTP 202 is parsed into acceptedModel, and every other code goes to
         // handleErrorResponse(). Any exception thrown while parsing or handling is reported as an
         // execution error.
         if(getResponseCode()  == HttpStatus.rscPcKSeF_HTTP_ACCEPTED.getCode())
            {
            
                acceptedModel = JsonUtil.fromJson(InvoiceAcceptedModel.class, result, ArrayList.class, new JsonTypeAdapter().nullSafe());
              
            }
            else
            {
                handleErrorResponse(result);
          
            }
                }catch (Exception ex) {
                    reportError("Błąd przesłania faktury do serwisu KSeF: "
                    .concat("Żądanie nie mogło zostać wysłane sprawdź połączenie z internetem."), ex, KsefErrorCode.errPcKSeF_SEND_INVOICE_EXECUTION_ERROR);
         
                }
 }

 private String buildRequestBody()
 {
    byte[] encryptedInvoice = null;
    
    log(Level.INFO, "Przygotowanie faktury do przesłania", requestName);
    // The hash is cleared first, so a failed build does not leave the hash of an earlier invoice.
    invoiceHash = "";
 
    if (xmlContent == null || xmlContent.isEmpty()) 
      {
        reportError("Nie znaleziono faktury w formacie xml.", null, KsefErrorCode.errPcKSeF_SEND_INVOICE_INVOICE_FILE_NOT_FOUND_ERROR);
        return "";
      }
 
    // Both hashes and both sizes are taken from bytes, not characters. For example, "ą" in UTF-8
    // counts as 2 bytes toward invoiceSize.
    byte[] xmlBytes = xmlContent.getBytes(StandardCharsets.UTF_8);
    setInvoiceHash(getEncryptor().computeHash(xmlBytes)); 
    // The same bytes that were hashed are encrypted with the key and IV held by the encryptor, so
    // the plain hash matches the content the service decrypts.
    encryptedInvoice = getEncryptor().encrypt(xmlBytes, getEncryptor().getKey(), getEncryptor().getIv());

    if (encryptedInvoice == null) {
        reportError("Błąd szyfrowania faktury do przesłania.", null, KsefErrorCode.errPcKSeF_SEND_INVOICE_INVOICE_ENCODING_ERROR);
        return "";
    }
    InvoiceSendReq req = new InvoiceSendReq();

    req.setInvoiceHash(getInvoiceHash());
    req.setInvoiceSize(xmlBytes.length);
    
    // The encrypted hash and size describe the ciphertext, which is then Base64-encoded for the
    // JSON field.
    req.setEncryptedInvoiceHash(getEncryptor().computeHash(encryptedInvoice));
    req.setEncryptedInvoiceSize(encryptedInvoice.length);

    req.setEncryptedInvoiceContent(EncryptionContext.toBase64(encryptedInvoice)  );
    
    return JsonUtil.toJson(req);
 }

 private boolean generateXml() {
  
    // The writer is created around the invoice present at that moment and reused on later calls
    // until setInvoice() gives a new invoice. Its context is refreshed on every call.
    if (xmlWriter == null) 
    {
      xmlWriter = new InvoiceXmlBuilder(getInvoice());
    }
    xmlWriter.setContext(getContext());
  
    // the XML can only be built when the invoice number (P_2) is given
    if (getInvoice().getFa().getP_2() != null && !getInvoice().getFa().getP_2().isEmpty()) 
    {
      // If toXml() throws, the error is reported and the method returns false, so send() stops
      // before the upload instead of sending XML left from an earlier call.
      try 
      {
        xmlContent = xmlWriter.toXml();
       
      } catch (JAXBException ex) 
      {
         reportError("Błąd utworzenia dokumentu XML: "
          .concat("Plik xml nie mógł zostać utworzony z powodu błędu."), ex, KsefErrorCode.errPcKSeF_SEND_INVOICE_CREATION_XML_INVOICE_FILE_ERROR);
         return false;
      }
      return true;
    }
    reportError("Brak podania numeru faktury uniemożliwił utworzenie xml z przesłanych danych faktury.", null, KsefErrorCode.errPcKSeF_SEND_INVOICE_CREATION_XML_INVOICE_FILE_ERROR);
    return false;
  }

}
