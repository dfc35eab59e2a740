package jeus.uddi.judy.util;

import org.apache.juddi.datastore.DataStore;
import org.apache.juddi.datastore.DataStoreFactory;
import org.apache.juddi.datatype.tmodel.TModel;
import org.apache.juddi.error.RegistryException;
import org.apache.juddi.util.Config;

/**
 * Stores the tModels that every UDDI registry holds for its own APIs (the inquiry, publication
 * and security APIs of UDDI version 3) under their well-known keys, as the registry's operator.
 */
public class DefaultTModelBuilder {
	private static final String[][] DEFAULT_TMODELS = {
			{"uddi:uddi.org:v3_inquiry", "uddi-org:inquiry_v3",
					"http://uddi.org/wsdl/uddi_api_v3_binding.wsdl#UDDI_Inquiry_SoapBinding"},
			{"uddi:uddi.org:v3_publication", "uddi-org:publication_v3",
					"http://uddi.org/wsdl/uddi_api_v3_binding.wsdl#UDDI_Publication_SoapBinding"},
			{"uddi:uddi.org:v3_security", "uddi-org:security_v3",
					"http://uddi.org/wsdl/uddi_api_v3_binding.wsdl#UDDI_Security_SoapBinding"}};

	private static DefaultTModelBuilder instance = new DefaultTModelBuilder();

	public static DefaultTModelBuilder getInstance() {
		return instance;
	}

	/**
	 * Saves the default tModels that the registry lacks, in one transaction.
	 */
	public void buildDefaultTModels() {
		DataStore dataStore = DataStoreFactory.getDataStore();
		try {
			dataStore.beginTrans();
			try {
				String operator = Config.getOperator();
				for (int i = 0; i < DEFAULT_TMODELS.length; i++) {
					if (dataStore.isValidTModelKey(DEFAULT_TMODELS[i][0])) {
						continue;
					}
					TModel tModel = new TModel();
					tModel.setTModelKey(DEFAULT_TMODELS[i][0]);
					tModel.setName(DEFAULT_TMODELS[i][1]);
					tModel.setOperator(operator);
					tModel.setAuthorizedName(operator);
					org.apache.juddi.datatype.OverviewDoc doc = new org.apache.juddi.datatype.OverviewDoc();
					doc.setOverviewURL(DEFAULT_TMODELS[i][2]);
					tModel.setOverviewDoc(doc);
					dataStore.saveTModel(tModel, operator);
				}
				dataStore.commit();
			} catch (RegistryException e) {
				dataStore.rollback();
				throw e;
			}
		} catch (RegistryException e) {
			throw new IllegalStateException("cannot store the default tModels", e);
		} finally {
			dataStore.release();
		}
	}
}
