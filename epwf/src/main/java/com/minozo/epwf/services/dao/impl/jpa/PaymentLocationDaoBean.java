/*
 * Finds payment locations either by state plus a city prefix or by zip code, each through a named
 * JPA query on the inherited entityManager. Both methods run in a container transaction
 * (REQUIRED), log entry and exit, return the query's list as it stands and wrap any Throwable in
 * EPWFDAOException with code -1 and the search values in the message.
 */
package com.minozo.epwf.services.dao.impl.jpa;

import com.minozo.epwf.model.PaymentLocation;
import com.minozo.epwf.services.dao.EPWFDAOException;
import com.minozo.epwf.services.dao.PaymentLocationDao;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Session Bean implementation class PaymentLocationDaoBean
 */
@Stateless(name = "PaymentLocationDao", mappedName = "com.minozo.epwf.services.dao.PaymentLocationDao")
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PaymentLocationDaoBean extends EpwfAbstractDaoBean<PaymentLocation, Long> implements PaymentLocationDao {


    /**
     * Static logger shared by every instance; both lookups log through it.
     */
    private static Log log = LogFactory.getLog(PaymentLocationDaoBean.class);
    /**
     * Default constructor.
     */
    public PaymentLocationDaoBean() {
    }

     /*
     * Retrieve the Active PaymentLocation List based on the City and State to get the list of locations
     */
    @Override
    public List<PaymentLocation> getLocationsByCityState(String city, String state) throws EPWFDAOException {
        log.info("(+)getLocationsByCityState()");

        // Holds the query result; it is only returned after the size has been logged.
        List<PaymentLocation> PaymentLocationList = null;

        try {
        	
        	// Adding a trailing % turns the city into a prefix pattern, so "Spring" becomes
        	// "Spring%" and can match "Springfield"; an empty city gives "%", which matches every
        	// city in the state.
        	String City = city+"%";
            Query query = entityManager.createNamedQuery("PaymentLocation.ByCityState");
            // State binds to ?1 and the city pattern to ?2; swapping them would search by the
            // wrong column.
            query.setParameter(1,state);
            query.setParameter(2,City);

            PaymentLocationList = (List<PaymentLocation>)query.getResultList();
            // An empty result skips this branch and is returned as an empty list after logging
            // size 0.
            if(PaymentLocationList == null) {
                log.info("(-)getLocationsByCityState(): PaymentLocationList size is 0");
                return null;
            }
        } catch (Throwable e) {
            // The message holds the raw city, without the added %.
            throw new EPWFDAOException(-1,"Failed to execute query[PaymentLocation.ByCityState] by city["+ city +"]"+"by state["+state +"]", e);
        }
        log.info("(-)getLocationsByCityState(): paymentActivityList size:"+PaymentLocationList.size());
        return PaymentLocationList;
    }

    /*
     * Retrieve the Active PaymentLocation List based on the Zip to get the list of locations
     */
    @Override
    public List<PaymentLocation> getLocationsByZip(String zip) throws EPWFDAOException {
        log.info("(+)getLocationsByZip()");

        List<PaymentLocation> PaymentLocationList = null;

        try {
            Query query = entityManager.createNamedQuery("PaymentLocation.ByZipCode");
            // The zip is bound unchanged, so whether the match is exact or partial depends on the
            // named query alone.
            query.setParameter(1,zip);

            PaymentLocationList = (List<PaymentLocation>)query.getResultList();
            // As with the city search, only a null list returns null; an empty list is returned as
            // is.
            if(PaymentLocationList == null) {
                log.info("(-)getLocationsByZip(): PaymentLocationList size is 0");
                return null;
            }
        } catch (Throwable e) {
            throw new EPWFDAOException(-1,"Failed to execute query[PaymentLocation.ByZipCode] by zip["+ zip +"]", e);
        }
        log.info("(-)getLocationsByZip(): paymentActivityList size:"+PaymentLocationList.size());
        return PaymentLocationList;
    }

}
