package com.ralsalor.common.util;

import com.ralsalor.common.lang.MapRunnable;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

public class GeneralUtil {

	private static final String LOGGER_UNHANDLED_IP_STATE = "logger.unhandledIpState"; //$NON-NLS-1$
	private static final String LOGGER_IP_CHANGED = "logger.ipChanged"; //$NON-NLS-1$
	private static final String LOGGER_NO_ACTIVE_IPV4_FOUND = "logger.noActiveIPv4Found"; //$NON-NLS-1$
	public static final String RALSALOR_PROPERTIES = "ralsalor.properties";

	private static final String APNS_CERTIFICATE_EXPIRED_MESSAGE = "The APNS certificate expired on {0}.";
	private static final String APNS_CERTIFICATE_WILL_EXPIRED_MESSAGE = "The APNS certificate will expire {0} on {1}.";

	static private RalsalorServerLogger logger = new RalsalorServerLogger(GeneralUtil.class, RalsalorLogger.MessagesBundles.SHARED_COMMON);

	/**
	 * Returns the deepest cause in the chain, or e when it has no cause. On the way back up, a
	 * result with an empty message is swapped for a plain Throwable holding the message of the
	 * cause one level higher. The returned object can therefore lose the original type and stack
	 * trace, and e's own message is used only when e has no cause.
	 */
	public static Throwable getRealCause(Throwable e) {
		Throwable cause = e.getCause();
		if (cause != null && cause != e) {
			Throwable ans = getRealCause(cause);

			/* Create a new Throwable in case cause is a custom exception without message */
			if (StringUtils.isEmpty(ans.getLocalizedMessage())) {
				ans = new Throwable(cause.getLocalizedMessage());
			}

			/* Eliminate wrapping exceptions that have no message */
			return ans;
		}
		return e;
	}

	/**
	 * Separate CamelCase to words and capitalize every word.
	 * 
	 * Example: 
	 * seperateCamelCase("TestSeperate") -> "Test Seperate".
	 * 
	 * Notes: 
	 * Will not work properly if the string contains more than
	 * one case switch succession, like: {@code seperateCamelCase("ABC") -> "A B C"}
	 * */
	public static String seperateCamelCase(String camelCased) {

		StringBuilder sb = new StringBuilder();
		char [] chars = camelCased.toCharArray();

		for (int i=0; i < chars.length; ++i) {

			char c = chars[i];

			if (i == 0) // capitalize first letter
				sb.append(Character.toUpperCase(c));
			else {
				if (Character.isUpperCase(c)) {
					sb.append(" "); // add space
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * StringUtils.split splits on whitespace and drops empty pieces, so "  my name  is " gives
	 * "myNameIs". The first word keeps its case, so "My name" gives "MyName".
	 */
	public static String toCamelCaseNotation (String seperatedNotation) {
		
		// extract the tokens
		String[] tokens = StringUtils.split(seperatedNotation);
		
		return toCamelCaseNotation(tokens);
	}
	
	/**
	 * Convert a series of tokens to CamelCase notation.
	 * For example {@code: [my, Name, is] => myNameIs}.
	 * Note that the original tokens should not contain any white spaces.
	 */
	public static String toCamelCaseNotation (String[] tokens) {

		String result = tokens.length == 0 ? "" : tokens[0];
		
		for (int i = 1; i < tokens.length; ++i) {
			
			// Empty entries can reach this overload directly and are skipped rather than failing
			// on substring.
			if (StringUtils.isEmpty(tokens[i])) continue;

			// capitalize first char
			result += tokens[i].substring(0, 1).toUpperCase();
			
			// add the rest
			if (tokens[i].length() > 1) {
				result += tokens[i].substring(1);
			}
		}
		
		return result;
		
	}

	/**
	 * The list always starts with e itself. The walk stops at a throwable that is its own cause.
	 */
	public static List<Throwable> getAllCauses(Throwable e) {
		List<Throwable> ans = new ArrayList<Throwable>();
		Throwable parent = e;
		Throwable child = null;
		ans.add(parent);
		while ((child = parent.getCause()) != null && child != parent) {
			ans.add(child);
			parent = child;
		}
		return ans;
	}

	public static File getDeployableFile(File outputFolder, String id) {
		return new File(outputFolder, getDeployableName(id, null, null, true));
	}

	public static File getDeployableFile(File outputFolder, String appId, Environment environment, String version) {
		return new File(outputFolder, getDeployableName(appId, environment, version, true));
	}

	public static File getDeployableFolder(File outputFolder, String id, Environment environment, String version) {
		return new File(outputFolder, getDeployableName(id, environment, version, false));
	}

	/**
	 * Coalesces multiple argument according to their order and returns the first
	 * non-<code>null</code> value.
	 * 
	 * @return the first non-<code>null</code> value passed in, or <code>null</code> if there is none
	 * @throws NullPointerException if vararg is <code>null</code>
	 */
	public static <T> T coalesce(T... ts) {
		for (T t : ts) {
			if (t != null) {
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Transforms a collection by passing each element to runnable and collecting the results.
	 * When filterMethod is given, only the results it accepts are kept.
	 * 
	 * For example:
	 * Consider the following method:
	 * 
	 * public static class Echoer implements MapRunnable<String, String> {
	 * 		public String run(String val) {
	 * 			return val;
	 * 		}
	 * }
	 * 
	 * Given a input array of strings:
	 * ArrayList<String> values = new ArrayList<String>();
	 * values.add("w");
	 * values.add("x");
	 * values.add("y");
	 * values.add("z");
	 * 
	 * We could define a mapping operation where each value in values is passed to Echoer with an output array:
	 * Collection<String> responses = map(values, new Echoer(), null);
	 * 
	 * This will result in method "run" being called with each string "w" - "z",
	 * and the result should be:
	 * responses == 
	 * 		w
	 * 		x
	 * 		y
	 * 		z
	 * 
	 * @param objects
	 * @param runnable
	 * @param filterMethod
	 * @return Collection
	 */
	public static <T, S> Collection<S> map(Collection<T> objects, MapRunnable<T, S> runnable, MapRunnable<S, Boolean> filterMethod) {
		
		Collection<S> responses = new ArrayList<S>(objects.size());
		for (T t : objects) {
			S result = runnable.run(t);
			// The filter sees the mapped results, not the inputs. With no filter every result,
			// null included, is kept.
			if (filterMethod != null) {
				if (filterMethod.run(result)) {
					responses.add(result);
				}
			}
			else {
				responses.add(result);
			}
		}
		return responses;
	}

	/**
	 * A map method without a filter method specified.
	 * See: Map
	 * @param objects
	 * @param runnable
	 * @return Collection
	 */
	public static <T, S> Collection<S> map(Collection<T> objects, MapRunnable<T, S> runnable) {
		return map(objects, runnable, null);
	}

	/**
	 * Filter method is an auxiliary method to Gen Util Map method. It allows for extracting of
	 * a subset of values based on a filter method supplied to the method.
	 * 
	 * For example:
	 * Consider the following method:
	 * 
	 * public static class FilterMethod implements MapRunnable<Integer, Boolean> {
	 * 		public Boolean run(Integer val) {
	 * 			return val % 2 == 0;
	 * 		}
	 * }
	 * 
	 * Given a input array of integers:
	 * ArrayList<Integer> values = new ArrayList<Integer>();
	 * values.add(1);
	 * values.add(2);
	 * values.add(3);
	 * values.add(4);
	 * 
	 * We could define a mapping operation where each value in values is passed to the filter method:
	 * Collection<Integer> responses = filter(values, new FilterMethod());
	 * 
	 * This will result in the filter method being called with each integer 1 - 4.
	 * 
	 * The result should be:
	 * value == 
	 * 		2
	 * 		4
	 * 
	 * Full Example:
	 *
	 * public static class SubstringMethod implements MapRunnable<String, Boolean> {
	 *
	 * 		private String filterValue1;
	 * 		private String filterValue2;
	 * 	
	 * 		public SubstringMethod(String filterValue1, String filterValue2) {
	 * 			this.filterValue1 = filterValue1; this.filterValue2 = filterValue2;
	 * 		}
	 * 	
	 * 		public Boolean run(String val) {
	 * 			return val.contains(filterValue1) && val.contains(filterValue2);
	 * 		}
	 * }
	 *
	 * public static void testMap() {
	 * 		ArrayList<String> input = new ArrayList<String>();
	 * 		input.add("cat");
	 * 		input.add("house");
	 * 		input.add("homecat");
	 * 		input.add("car");
	 * 		Collection<String> values = filter(input, new SubstringMethod("ca", "t"));
	 * }
	 * 
	 * Input array:
	 * 		cat
	 * 		house
	 * 		homecat
	 * 		car
	 * 
	 * Output array:
	 * 		cat
	 * 		homecat
	 * 
	 * @param objects
	 * @param filterMethod
	 * @return Collection
	 */
	public static <T> Collection<T> filter(Collection<T> objects, MapRunnable<T, Boolean> filterMethod) {
		
		Collection<T> responses = new ArrayList<T>();
		for (T t : objects) {
			// filterMethod must not return null, because unboxing a null Boolean throws
			// NullPointerException.
			if (filterMethod.run(t)) {
				responses.add(t);
			}
		}
		return responses;
	}

	public static String getBinaryFilename(String appId, Environment environment) {
		String binaryName = null;
		// Any environment other than AIR, VISTA and DASHBOARD gives null.
		switch (environment) {
		case AIR:
			binaryName = MessageFormat.format("{0}.air", appId);
			break;
		case VISTA:
			binaryName = MessageFormat.format("{0}.gadget", appId);
			break;
		case DASHBOARD:
			binaryName = MessageFormat.format("{0}.wdgt.zip", appId);
			break;

		default:
			break;
		}
		return binaryName;
	}
	
	public static long totalMinutesBetween(Date startDate, Date endDate) {
		long daysBetween = 0; 
		
		// Whole days are counted in coarse-to-fine passes that move sDate forward: to year starts,
		// then by months, then by single days. Each pass adds the real length of the span it
		// skips, so leap years and month lengths count. Both dates are read in the default time
		// zone.
		Calendar sDate = Calendar.getInstance();
		sDate.setTime(startDate);

		Calendar eDate = Calendar.getInstance();
		eDate.setTime(endDate); 
		
		int startYear = sDate.get(Calendar.YEAR);
		int endYear = eDate.get(Calendar.YEAR);
		int startMonth = sDate.get(Calendar.MONTH);
		int endMonth = eDate.get(Calendar.MONTH);
		
		// Calculate the months in case of 1 or more years diff
		while (((endYear - startYear) * 12) + (endMonth - startMonth) > 12) {
			
			if (sDate.get(Calendar.MONTH) == Calendar.JANUARY && sDate.get(Calendar.DAY_OF_MONTH) == sDate.getActualMinimum(Calendar.DAY_OF_MONTH)) {
				daysBetween+= sDate.getActualMaximum(Calendar.DAY_OF_YEAR);
				sDate.add(Calendar.YEAR, 1);
			}
			else { // move the days to the start of the next year
				int diff = sDate.getActualMaximum(Calendar.DAY_OF_YEAR) - sDate.get(Calendar.DAY_OF_YEAR) + 1;
				
				sDate.add(Calendar.DAY_OF_YEAR, diff);
				daysBetween+= diff;
			}
			// update start
			startYear = sDate.get(Calendar.YEAR);
		}
		
		// add the remaining months diff if any
		
		while ((endMonth - startMonth) % 12 > 1) {
			daysBetween+= sDate.getActualMaximum(Calendar.DAY_OF_MONTH);
			sDate.add(Calendar.MONTH, 1);
			
			// update start
			startMonth = sDate.get(Calendar.MONTH);
		}

		// add the remaining days in case of no more months or days

		while (sDate.before(eDate) && sDate.get(Calendar.DAY_OF_MONTH) != eDate.get(Calendar.DAY_OF_MONTH)) {
			
			sDate.add(Calendar.DAY_OF_MONTH, 1);
			
			daysBetween+=1;
		}

		// calc minutes diff. if more than 0
		int minutesBetween = 0;
		// The rest is counted minute by minute. A leftover part of a minute counts as a whole one,
		// since the loop stops only once sDate is no longer before eDate.
		while (sDate.before(eDate)) {
			sDate.add(Calendar.MINUTE, 1);
			minutesBetween+=1;
		}

		
		// For example, 2 days and 90 minutes give 90 + 2 * 24 * 60 = 2970.
		return minutesBetween+((daysBetween) * 24 * 60);
	}
	
	public static void validateXmlWithSchema(InputStream xsdStream, File xmlFile) throws SAXException, IOException {
		// The caller keeps ownership of xsdStream, which is not closed here.
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = factory.newSchema(new StreamSource(xsdStream));
		
		Validator validator = schema.newValidator();
		// do not resolve external DTDs referenced by the validated file
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		Source source = new StreamSource(xmlFile);
		validator.validate(source);
	}

	public static Collection<File> listFiles(File root, IOFileFilter fileFilter, boolean recursive) {
		// Breadth-first. root itself is included when accepted, and root's direct children are
		// always visited, so recursive only controls whether deeper folders are opened.
		Collection<File> files = new LinkedList<File>();

		if (fileFilter.accept(root)) {
			files.add(root);
		}

		if (root.isDirectory()) {
			Queue<File> queue = new LinkedList<File>();

			for (File f : root.listFiles()) {
				queue.add(f);
			}

			while (!queue.isEmpty()) {
				File file = queue.poll();

				if (fileFilter.accept(file)) {
					files.add(file);
				}

				if (file.isDirectory() && recursive) {

					for (File f : file.listFiles()) {
						queue.add(f);
					}
				}
			}
		}

		return files;
	}

	public static String getDeployableName(String appId, Environment environment, String version, boolean withSuffix) {
		// appId "app", no environment and version "1.0", with suffix, give "app-all-1.0.wlapp".
		// The version is left out only for Environment.COMMON, so a null environment keeps it.
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(appId);
		stringBuilder.append("-");
		if (environment != null) {
			stringBuilder.append(environment.getId());
		}
		else {
			stringBuilder.append("all");
		}

		if (environment != Environment.COMMON && version != null) {
			stringBuilder.append("-");
			stringBuilder.append(version);
		}

		if (withSuffix) {
			stringBuilder.append(".wlapp");
		}

		return stringBuilder.toString();
	}

	/**
	 * Checks if Push certificate has expired, or will expire withing configured
	 * period of days.
	 * @param certificateFile APNS certificate file
	 * @param pushCertWarningPeriod Number of days to check for upcoming expiration
	 * @throws RalsalorCertificateException Exception occurred while trying to check certificate
	 */
	public static void determineCertificateExpiration(File certificateFile, int pushCertWarningPeriod, String password) throws RalsalorCertificateException {
    	// An expired or soon-expiring certificate only causes a logged warning. Only a failure to
    	// read the certificate throws.
    	String certName = certificateFile.getName();
    	StringBuilder certificateWarning = new StringBuilder();
    	
		try{
			Certificate cert = getCertificate(certificateFile, password);
			if (cert == null){
				throw new RalsalorCertificateException("Certificate error: Failed to get certificate from " + certName + ".");
			}
			Date expirationDate = certificateExpirationDate(cert);		// Last day the current certificate will be valid
			Calendar now = Calendar.getInstance();
			Calendar expiration = Calendar.getInstance();
			expiration.setTime(expirationDate);
			// Negative once the expiration time has passed, 0 when it falls later today, otherwise
			// whole days. For example, a warning period of 30 with 12 days left logs "will expire
			// in 12 day(s) on ...". now may be changed by this call and is not reused afterwards.
			long diff = diffInDays(expiration, now);
			// create dates human readable format
			SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy HH:mm");				
			String formattedDate =  format.format(expirationDate);
	
			if (diff < 0){
				certificateWarning.append(MessageFormat.format(APNS_CERTIFICATE_EXPIRED_MESSAGE, formattedDate));              
			} else {
				if (diff <= pushCertWarningPeriod){
					String when;
					if (diff == 0){
						when = "today";
					} else {
						if ( diff == 1 ){
							when = "tomorrow";
						} else {
							when = "in "+ diff +" day(s)";
						}
					}
					certificateWarning.append(MessageFormat.format(APNS_CERTIFICATE_WILL_EXPIRED_MESSAGE, when, formattedDate));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RalsalorCertificateException("Certificate error: Failed to determine " + certName + " expiration date."); //$NON-NLS-1$;
		} catch (CertificateException e) {
			throw new RalsalorCertificateException("Certificate error: Certificate " + certName + " is not valid."); //$NON-NLS-1$;
		} catch (FileNotFoundException e) {
			throw new RalsalorCertificateException("Certificate error: Certificate file " + certName + " not found."); //$NON-NLS-1$;
		} catch (KeyStoreException e) {
			throw new RalsalorCertificateException("Certificate error: Certificate " + certName + " is not valid."); //$NON-NLS-1$;
		} catch (IOException e) {
			throw new RalsalorCertificateException("Certificate error: Unable to process certificate: " + certName); //$NON-NLS-1$;
		}
		if (certificateWarning.length() > 0){
			logger.warnNoExternalization("determineCertificateExpiration", certificateWarning.toString());
		}
	}

	/**
	 * Get expiration date of X509Certificate
	 * @param certificate Certificate to check its expiration date
	 * @return expiration date of X509Certificate
	 */
	public static Date certificateExpirationDate(Certificate certificate){
		if (certificate == null){
			return null;
		}
		// Throws ClassCastException for a certificate that is not X.509.
		X509Certificate cert = (X509Certificate)certificate;		
		return cert.getNotAfter();
	}

	/**
	 * Get X509Certificate from the given path.
	 * Use PKCS12 module for checking the certificate.
	 * @param certifcateFile Path to the certificate file
	 * @return Returns X509Certificate from the given path, or null if no certificate was found
	 *  @throws FileNotFoundException No certificate file can be found in the specified location
	 */
	public static Certificate getCertificate(File certifcateFile, String password) throws NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, KeyStoreException{

		// Only the first alias in the PKCS#12 store is read, and an empty store gives null.
		// password must not be null because of toCharArray.
		KeyStore ks = KeyStore.getInstance("pkcs12"); 
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(certifcateFile);
			ks.load(fis, password.toCharArray());
			Enumeration<String> aliases = ks.aliases();
			if (!aliases.hasMoreElements()){
				return null;
			}
			String alias = aliases.nextElement();

			X509Certificate certificate = (X509Certificate) ks.getCertificate(alias);

			return certificate;

		} finally {
			// closeQuietly also covers the case where opening the file failed and fis is still
			// null.
			IOUtils.closeQuietly(fis);
			ks = null;
		}
	}
	
	protected static long diffInDays(Calendar c1, Calendar c2){
		long diff;
		
		// Gives -1 when c1 is in an earlier year, or earlier in the same year. On the same day, 0
		// means c1 is later by hour or minute, and an equal minute gives -1.
		int yeardiff = c1.get (Calendar.YEAR) - c2.get(Calendar.YEAR);
		if (yeardiff < 0) {  
			diff =-1;  
		} else if (yeardiff == 0) {  
			int daydiff = c1.get (Calendar.DAY_OF_YEAR) - c2.get(Calendar.DAY_OF_YEAR);
			if (daydiff == 0) {
				int timediff = c1.get (Calendar.HOUR_OF_DAY) - c2.get(Calendar.HOUR_OF_DAY);
				if (timediff == 0) {
					timediff = c1.get (Calendar.MINUTE) - c2.get(Calendar.MINUTE);
				}
				diff = timediff > 0 ? 0 : -1;
			} else {
				diff = daydiff < 0 ? -1 : daydiff;
			}
		} else {
			// Across years, c2 takes c1's time of day and zone offsets so the millisecond
			// difference divides into whole days. c2 is changed in place. For example, c1 at 10:00
			// on day 3 of the next year and c2 at 08:00 on the last day of the year: c2 moves to
			// 10:00, giving 3.
			c2.set (Calendar.HOUR_OF_DAY		, c1.get (Calendar.HOUR_OF_DAY));
			c2.set (Calendar.MINUTE				, c1.get (Calendar.MINUTE));
			c2.set (Calendar.SECOND				, c1.get (Calendar.SECOND));
			c2.set (Calendar.MILLISECOND 		, c1.get (Calendar.MILLISECOND));
			// in order to compare two dates we should be sure that both have the same timezone
			c2.set (Calendar.ZONE_OFFSET 		, c1.get (Calendar.ZONE_OFFSET));
			c2.set (Calendar.DST_OFFSET 		, c1.get (Calendar.DST_OFFSET));
			diff = (c1.getTimeInMillis() - c2.getTimeInMillis()) / (1000*60*60*24);
		}
		return diff;
	}

	public static long getCertificateExpirationInMills(File certificateFile, String password) throws NoSuchAlgorithmException,
	CertificateException, FileNotFoundException, KeyStoreException, IOException {
		Certificate cert = getCertificate(certificateFile, password);
		Date expirationDate = certificateExpirationDate(cert);      // Last day the current certificate will be valid
		// -1 stands for a store with no entries.
		return expirationDate == null ? -1 : expirationDate.getTime();
	}

	public static String getCanonicalHostname() {
		String defaultHost = "";
		try {
			// Stays empty when the local host cannot be resolved.
			defaultHost = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			// ignoring any exception and using emptry string, default handling.
		}
		return defaultHost;
	}

	public static String calculateFileHash(File deployable) throws IOException {
		BufferedInputStream in  = null;
		try {
			in = new BufferedInputStream(FileUtils.openInputStream(deployable));
			// SHA-1 digest as 40 lowercase hex characters.
			return DigestUtils.shaHex(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Previous scan result, kept between calls so a change of address can be reported as
	 * WIFI_ROAMING.
	 */
	private static IPSearchResult lastIPsearchResult = null;
	
	public static class IPSearchResult {
		
		public IPSearchState state;
		public String ipFound = null;
		
		IPSearchResult (IPSearchState newstate, String dottedIP){
			state = newstate;
			ipFound = dottedIP;
		}
	}
	
	public enum IPSearchState {
		NETWORK_DOWN,
		MULTI_IPv4_MACHINE,
		WIFI_ROAMING,
		IPv4_MACHINE
	}
	
	public static IPSearchResult scanIPAddresses(){
		List<InetAddress> allIPs = scanAllIPv4Interfaces();
		return scanIPAddresses(allIPs);
	}

	// visible for testing
	static IPSearchResult scanIPAddresses(final List<InetAddress> allIPs ){
		IPSearchResult scanResult = null;
		String resultIP = null;
		String altAddress = null; 
		int numOfIPv4Address = 0;
		String preferedSubNet = System.getenv( "WL_PREFERRED_IP_PREFIX" ); // if the variable is not set, it is ignored
		boolean preferdIPFound = false;
		try {
			for (InetAddress addr: allIPs) {
				if (addr.isLoopbackAddress() ){ continue; } // just to be sure...
				
				resultIP = addr.getHostAddress();
				if (preferedSubNet != null && !preferdIPFound){
					if (resultIP.startsWith( preferedSubNet )){
						preferdIPFound = true;
						break; // just grab the 1st address that is found to match this as the primary address...
					}
				}
			}
			// The count covers every entry, loopbacks included, whichever address was chosen.
			numOfIPv4Address = allIPs.size(); // include ONLY ipV4 addresses
			altAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			logger.error(e, "scanIPAddresses", e.getLocalizedMessage());
		}
		
		if( numOfIPv4Address < 1){
			//  no IPs found, use alternate address
			if (resultIP == null){
				resultIP = altAddress;
				scanResult = new IPSearchResult(IPSearchState.NETWORK_DOWN, resultIP); 
			}
		} else if( numOfIPv4Address == 1 ){
			if (resultIP == null){
				resultIP = altAddress;
				scanResult = new IPSearchResult(IPSearchState.NETWORK_DOWN, resultIP);
			} else {
				scanResult = new IPSearchResult( IPSearchState.IPv4_MACHINE, resultIP ); 
			}
		} else if( numOfIPv4Address > 1 ){
			scanResult = new IPSearchResult( IPSearchState.MULTI_IPv4_MACHINE, resultIP);
		}
		
		// Any change of address from the previous scan, including a change away from NETWORK_DOWN,
		// overrides the state with WIFI_ROAMING.
		if ( lastIPsearchResult != null ){
			if ( !StringUtils.equals( resultIP, lastIPsearchResult.ipFound )){ // detect migration / roaming...
				scanResult.state = IPSearchState.WIFI_ROAMING;
			}
		}
		lastIPsearchResult = scanResult; // save last scan result
		
		return scanResult;
	}

	private static List<InetAddress> scanAllIPv4Interfaces() {
		List<InetAddress> allIPs = new ArrayList<InetAddress>();

		try {
			Enumeration<NetworkInterface> found = NetworkInterface.getNetworkInterfaces();
			while (found.hasMoreElements()) {
				NetworkInterface next = found.nextElement();
				// Only interfaces that are up and not loopback are scanned. Every address is
				// logged, but only IPv4 ones are kept. On SocketException the addresses gathered
				// so far are returned.
				if (!next.isLoopback() && next.isUp()) {
					Enumeration<InetAddress> addresses = next.getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress addr = addresses.nextElement();
						logger.debug("scanAllIPv4Interfaces","found IP address:"+ addr.toString());
						if (addr instanceof Inet4Address) {
							allIPs.add(addr);
						}
					}
				}
			}
		} catch (SocketException e) {
			logger.errorNoExternalization("scanAllIPv4Interfaces", e.getLocalizedMessage()); //$NON-NLS-1$
		}
		return allIPs;
	}
	
	
	private static boolean loggedMultipleIPMessage = false; // logged Once per JVM
	/**
	 * Same ${...} form as FileTemplate tokens, equal to FileTemplate.toToken("local.IPAddress").
	 */
	public static final String IP_ADDRESS_PARAMETER = "${local.IPAddress}";

	public static IPSearchResult getIPscanResults(final boolean printMultiIPwarning, String descriptorFileAlias){

		IPSearchResult scanResult = scanIPAddresses(); // gets local IP
		String result = scanResult.ipFound;
		switch( scanResult.state ){
			case NETWORK_DOWN: 
				// The flag is set only here, so the no-IPv4 warning is logged at most once per
				// JVM, while the other states log on every call.
				if ( !loggedMultipleIPMessage ){
					logger.warn("getIPscanResults", LOGGER_NO_ACTIVE_IPV4_FOUND, result ); //$NON-NLS-1$
					loggedMultipleIPMessage = true;
				}
				break;
			case MULTI_IPv4_MACHINE:
				// should print Message?
				if (printMultiIPwarning){
					logger.info("getIPscanResults", "logger.IPScanResults", result, descriptorFileAlias ); //$NON-NLS-1$
				}
				break;
			case IPv4_MACHINE:
				// expected case do nothing.
				break;
			case WIFI_ROAMING:
				logger.info("getIPscanResults", LOGGER_IP_CHANGED, result, descriptorFileAlias ); //$NON-NLS-1$
				break;
			default:
				logger.warn("getIPscanResults", LOGGER_UNHANDLED_IP_STATE ); //$NON-NLS-1$
				break;
		}
		return scanResult;
	}

}
