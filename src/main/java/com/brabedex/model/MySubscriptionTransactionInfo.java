package com.brabedex.model;

public class MySubscriptionTransactionInfo {
public String subscriptionSku;//The sku/product-id for which we are getting the info for
public String transactionId;//The transaction id for this particular sku 
public long startingTimeStamp;//per subscription sku

public long endingTimeStamp;//per subscription sku

@Override
public String toString()
{
	return "subscriptionSku:"+subscriptionSku+","+
"transactionId:"+transactionId+","+
"startingTimeStamp" +startingTimeStamp+","+
"endingTimeStamp" +endingTimeStamp;
	
}
}
