package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Represents purchases and SKU details of the application
public class Inventory {
 /**
  * Both maps are keyed by SKU string, so adding an item with the same SKU replaces the earlier
  * one.
  */
 Map purchases;
 Map skuDetails;

 Inventory() {
  purchases = new HashMap();
  skuDetails = new HashMap();
 }

 /**
  * Provides list of application SKUs.
  * 
  * @return list of SKU string IDs
  */
 List getSkus() {
  // Returns a new list of the keys, in no fixed order because the map is a HashMap.
  return new ArrayList(skuDetails.keySet());
 }

 /**
  * Provides purchase details for application SKU.
  * 
  * @return purchase details for SKU string ID
  */
 public Purchase getPurchase(String sku) {
  // Returns null for a SKU with no purchase added.
  return (Purchase) purchases.get(sku);
 }

 void addSkuDetails(SkuDetails d) {
  skuDetails.put(d.getSku(), d);
 }

 void addPurchase(Purchase p) {
  purchases.put(p.getSku(), p);
 }

 /**
  * Query if item with specified SKU was already purchased.
  * 
  * @return True if purchased, otherwise false
  */
 public boolean hasPurchase(String sku) {
  return purchases.containsKey(sku);
 }

 public SkuDetails getSkuDetails(String sku) {
  return (SkuDetails) skuDetails.get(sku);
 }

}//end class Inventory
