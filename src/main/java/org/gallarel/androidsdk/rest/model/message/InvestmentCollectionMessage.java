/*
 * Message subtype "fc.investmentCollection" that carries portfolio info. deepCopy copies the type
 * and body, and clones info only when it is present.
 */
package org.gallarel.androidsdk.rest.model.message;

public class InvestmentCollectionMessage extends Message {
    public InvestmentCollectionInfo info;

    public InvestmentCollectionMessage() {
        msgtype = "fc.investmentCollection";
    }

    public InvestmentCollectionMessage deepCopy() {
        InvestmentCollectionMessage vInvestmentCollectionMessage = new InvestmentCollectionMessage();
        vInvestmentCollectionMessage.msgtype = msgtype;
        vInvestmentCollectionMessage.body = body;
        if (info != null) {
            // The cloned info still shares its characteristic list with the original.
            vInvestmentCollectionMessage.info = info.deepCopy();
        }
        return vInvestmentCollectionMessage;
    }
}
