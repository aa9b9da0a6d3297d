/*
 * Stores loyalty point rules as XML split across configuration rows, reads them back, and books
 * awarded points against documents and a customer reserve balance. buildRuleRecords turns a rule
 * DataRecord into XML through buildLinearValueRule, buildProductMixRule or buildProductGroupRule
 * and cuts it into records named Rule_<id>_<chunk>. loadRules reads those rows, regroups the
 * chunks by the id in their names and joins them, then hands each rule to parseRule, which picks a
 * parser by RuleCodeName. The parse and build methods share field names and flag encodings such as
 * RoundupMethod and the IsMinValueDefined/MinReceiptValue pair, so a change on one side usually
 * needs the matching change on the other. Ids in the XML pass through a RowKeyMap in both
 * directions, and applyRulePoints and adjustReserve share parseFirstAmount and replaceEmptyAmounts
 * to read and rewrite the numeric token inside the semicolon-separated Rezerwa1 text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

/**
 * All members are static and the class keeps no fields, so each call depends only on its arguments
 * and the connection it is given.
 */
public class LoyaltyRules {

	/**
	 * Books each detail's points in DokPunkty and, when _parId is not -1, also in ParPunkty. It
	 * then adds the total to the balance in Kontrahent.Rezerwa1 and returns that total.
	 */
	public static Decimal applyRulePoints(DbConnection _db, RowKey _kontrKey, RowKey _dokKey, int _parId, DataRecord _rulePoints, RowKeyMap _orMap,
			boolean _releaseConn) throws SqlRecordException {
		Decimal result = Decimals.ZERO;
		// Both inserts bind the same four named parameters for each detail. The owner insert uses
		// ParId where the first uses DokId, so the same points are recorded once for the document
		// and once for the owner.
		String sqWrite = "insert into DokPunkty (DokId, Typ, Kiedy, Kwota) values (:dDokId, :dTyp, :dKiedy, :dKwota)";
		String sqWriteOwner = "insert into ParPunkty (ParId, Typ, Kiedy, Kwota) values (:dParId, :dTyp, :dKiedy, :dKwota)";
		try {
			DataList ruleList = _rulePoints.getList("PointsDetails");
			// With an empty PointsDetails list no rows are inserted, yet the update below still
			// runs with a zero increment. It rewrites Rezerwa1 in the 0.0000 pattern and sets
			// Zmiana.
			for (int i = 0; i < ruleList.size(); ++i) {
				DataRecord ruleDetails = (DataRecord) ruleList.get(i);
				// A new parameter list is built for each detail, starting with the document id
				// mapped from _dokKey through _orMap, so parameters from one insert never carry
				// into the next.
				ArrayList wParams = SqlParams.listOf("dDokId", _orMap.toId(_dokKey));
				int typ = -1;
				// The detail's PointsNumber becomes one Decimal, used both as the inserted Kwota
				// and as the increment to the running total.
				Decimal pointsIncrement = Decimals.valueOf(ruleDetails.getDecimal("PointsNumber"));
				// The running total starts at zero and collects every detail, including ones without
				// a RuleId, which get type -1.
				result = result.add(pointsIncrement);
				if (ruleDetails.has("RuleId"))
					typ = _orMap.toId((RowKey) ruleDetails.getValue("RuleId"));
				wParams.add(SqlParams.param("dTyp", typ));
				// DateUtil.now() is read separately here and in the owner insert, so the two Kiedy
				// values come from two clock reads.
				wParams.add(SqlParams.param("dKiedy", DateUtil.now().toDate()));
				wParams.add(SqlParams.param("dKwota", pointsIncrement));
				SqlParams.execute(_db, sqWrite, wParams, "", false);
				// An _parId of -1 means there is no owner row, and only DokPunkty is written for
				// the detail.
				if (_parId != -1) {
					ArrayList ownWParams = SqlParams.newList();
					ownWParams.add(SqlParams.param("dParId", _parId));
					ownWParams.add(SqlParams.param("dTyp", typ));
					ownWParams.add(SqlParams.param("dKiedy", DateUtil.now().toDate()));
					ownWParams.add(SqlParams.param("dKwota", pointsIncrement));
					SqlParams.execute(_db, sqWriteOwner, ownWParams, "", false);
				}
			}
			String sq = "select Rezerwa1 from Kontrahent where KontrId = :dKontrId";
			ArrayList qParams = SqlParams.listOf("dKontrId", _orMap.toId(_kontrKey));
			// The balance update runs only after all inserts. If no Kontrahent row matches, the
			// points stay booked in the tables and the balance is left alone, but the method still
			// returns the full total.
			DbRecord qResult = SqlParams.queryOne(_db, sq, qParams, null, false);
			if (qResult != null) {
				String reserve = qResult.getString("Rezerwa1");
				// Worked example: details of 10 and 5 give a total of 15. A Rezerwa1 of "100"
				// parses to 100, so the new balance is 115, which replaceEmptyAmounts writes in
				// place of the "100" token using the 0.0000 pattern.
				Decimal rBalance = parseFirstAmount(reserve);
				rBalance = rBalance.add(result);
				String newRezerwa1 = replaceEmptyAmounts(reserve, rBalance);
				String sqUpd = "update Kontrahent set Rezerwa1 = :dRezerwa1" +
						", Zmiana = getdate() where KontrId = :dKontrId";
				ArrayList uParams = SqlParams.listOf("dKontrId", _orMap.toId(_kontrKey));
				uParams.add(SqlParams.param("dRezerwa1", newRezerwa1));
				// Zmiana is set by the database's getdate() in the same statement, so every
				// balance change also stamps the row.
				SqlParams.execute(_db, sqUpd, uParams, "", false);
			}
		} finally {
			// Release sits in finally, so a failing insert or update still frees the connection
			// when _releaseConn is true. With false the caller keeps the connection and must
			// release it.
			if (_releaseConn)
				_db.release();
		}
		// The value returned is the sum of this call's increments, not the resulting balance,
		// unlike adjustReserve.
		return result;
	}

	/**
	 * Adds _pointsAmount to the reserve balance of the Kontrahent whose KontrId is _kontrId and
	 * returns the new balance. It returns zero when that row does not exist.
	 */
	public static Decimal adjustReserve(DbConnection _db, int _kontrId, Decimal _pointsAmount, boolean _releaseConn) throws SqlRecordException {
		// Stays zero when the Kontrahent row is missing. Otherwise it becomes the old balance plus
		// _pointsAmount.
		Decimal result = Decimals.ZERO;
		try {
			String sq = "select Rezerwa1 from Kontrahent where KontrId = :dKontrId";
			ArrayList qParams = SqlParams.listOf("dKontrId", _kontrId);
			// This is the same read-modify-write as in applyRulePoints: select the row, parse the
			// first numeric token, add the amount and write the text back.
			DbRecord qResult = SqlParams.queryOne(_db, sq, qParams, null, false);
			if (qResult != null) {
				String reserve = qResult.getString("Rezerwa1");
				Decimal rBalance = parseFirstAmount(reserve);
				// Example: a Rezerwa1 of "abc;40" parses to 40. With _pointsAmount 10 the result
				// is 50, and the text becomes "abc;" followed by 50 in the 0.0000 pattern. A
				// negative _pointsAmount lowers the balance the same way.
				result = rBalance.add(_pointsAmount);
				String newRezerwa1 = replaceEmptyAmounts(reserve, result);
				String sqUpd = "update Kontrahent set Rezerwa1 = :dRezerwa1" +
						", Zmiana = getdate() where KontrId = :dKontrId";
				ArrayList uParams = SqlParams.listOf("dKontrId", _kontrId);
				uParams.add(SqlParams.param("dRezerwa1", newRezerwa1));
				SqlParams.execute(_db, sqUpd, uParams, "", false);
			}
		} finally {
			// The connection is released only when _releaseConn is true, and this holds even if
			// the select or update throws.
			if (_releaseConn)
				_db.release();
		}
		return result;
	}

	/**
	 * Loads only the active rule group, the same as calling the three-argument form with true.
	 */
	public static DataRecord[] loadRules(DbConnection _db, RowKeyMap _orMap) throws Exception {
		return loadRules(_db, _orMap, true);
	}

	public static DataRecord[] loadRules(DbConnection _db, RowKeyMap _orMap, boolean _isActive) throws Exception {
		DataRecord[] result = null;
		// Rows are chosen by group and ordered by name. The _Del group holds rules that
		// buildRuleRecords wrote with an IsActive other than 1.
		String sqGet = "select ParNazwa, ParWartosc from Konfig where ParGrupa='LPS_RulesConfiguration' order by ParNazwa";
		if (!_isActive)
			sqGet = "select ParNazwa, ParWartosc from Konfig where ParGrupa='LPS_RulesConfiguration_Del' order by ParNazwa";
		DbResultSet mRecordSet = null;
		try {
			mRecordSet = SqlParams.query(_db, sqGet, SqlParams.newList(), null, true);
			// -1 marks that no record has been read yet, so the first chunk starts a string
			// instead of closing a previous rule.
			int ruleId = -1;
			ArrayList prRuleXmls = new ArrayList();

			ArrayList prRules = new ArrayList();
			// Pulls every configuration row into ConfigRecord records. The loop body is empty because
			// the add happens in the update clause, once per successful mRecordSet.next().
			for (; mRecordSet.next(); prRules.add(new ConfigRecord(mRecordSet.current()))) {
			}
			// The grouping below only joins consecutive records with equal rule index. It relies
			// on this sort putting each rule's chunks next to each other and in chunk order.
			Collections.sort(prRules, new RuleChunkOrder());
			String prRuleXmlStr = "";
			ConfigRecord newRule;
			for (int i = 0; i < prRules.size(); ++i) {
				newRule = (ConfigRecord) prRules.get(i);
				// parseRuleIndex throws for a name not shaped like Rule_<n>_<chunk>. The catch
				// below wraps that exception, so one malformed name fails the whole load.
				int newRuleId = parseRuleIndex(newRule.getName());
				// Worked example: names Rule_3_0, Rule_3_1 and Rule_7_0 arrive in that order. The
				// first sees ruleId -1 and starts the string, and the second appends to it. The
				// third has index 7, so the joined rule 3 XML is stored and rule 7 begins.
				if ((newRuleId != ruleId) && (ruleId != -1)) {
					prRuleXmls.add(prRuleXmlStr);
					prRuleXmlStr = newRule.getValue();
				} else {
					prRuleXmlStr = prRuleXmlStr + newRule.getValue();
				}
				ruleId = newRuleId;
			}
			// Stores the last rule, which the loop never stores itself. With no rows the string is
			// empty and nothing is added, giving an empty array.
			if (prRuleXmlStr.length() > 0)
				prRuleXmls.add(prRuleXmlStr);
			ArrayList parsedRules = new ArrayList();
			for (int i = 0; i < prRuleXmls.size(); ++i) {
				// parseRule returns null for XML it cannot read or whose RuleCodeName is unknown,
				// so such rules are dropped without failing the load.
				DataRecord rule = parseRule(_db, (String) prRuleXmls.get(i), _orMap);
				if (rule != null) {
					// IsActive is overwritten with the group that was read, replacing any value
					// parseRule took from the Active field.
					rule.put("IsActive", Integer.valueOf(_isActive ? 1 : 0));
					parsedRules.add(rule);
				}
			}
			// Copied into an array that keeps the order of the joined strings.
			result = new DataRecord[parsedRules.size()];
			for (int i = 0; i < parsedRules.size(); ++i) {
				result[i] = (DataRecord) parsedRules.get(i);
			}
		} catch (SqlRecordException e) {
			// Every failure, whether from the query, the name parsing or elsewhere, is rethrown as
			// one plain Exception with this message and the original cause attached.
			Exception exc = new Exception("B\u0142\u0105d podczas odczytu regu\u0142 punktowych", e);
			throw exc;
		} catch (StructException e) {
			Exception exc = new Exception("B\u0142\u0105d podczas odczytu regu\u0142 punktowych", e);
			throw exc;
		} catch (Exception e) {
			Exception exc = new Exception("B\u0142\u0105d podczas odczytu regu\u0142 punktowych", e);
			throw exc;
		} finally {
			// The result set is closed whether the load succeeds or throws.
			if (mRecordSet != null)
				mRecordSet.close();
		}
		return result;
	}

	/**
	 * Extracts the middle number from a configuration name of the form Rule_<n>_<chunk>, as
	 * written by buildRuleRecords. Example: Rule_12_0 splits into Rule, 12 and 0 and returns 12.
	 * Exactly three underscore-separated tokens are required, and the first must be rule in any
	 * case, so Rule_12 and Item_12_0 throw, as does a non-numeric middle token. String.split drops
	 * trailing empty tokens, so Rule_12_ counts as only two tokens.
	 */
	private static int parseRuleIndex(String _paramName) throws Exception {
		int result = -1;
		String regex = "[_]";
		String[] tokens = _paramName.split(regex);
		if ((tokens.length != 3) || !tokens[0].equalsIgnoreCase("rule"))
			throw new Exception();
		try {
			result = Integer.parseInt(tokens[1]);
		} catch (NumberFormatException nfe) {
			throw new Exception();
		}
		return result;
	}

	/**
	 * Chooses the parser from the RuleCodeName text, ignoring case. A missing RuleCodeName, an
	 * unknown code or any exception while parsing, including a missing required field, yields null
	 * after the stack trace is printed. loadRules treats that null as a rule to skip.
	 */
	private static DataRecord parseRule(DbConnection _db, String _xml, RowKeyMap _orMap) {
		DataRecord result = null;
		XmlNode doc = new XmlNode();
		XmlNode aNode = new XmlNode();
		try {
			// doc is filled in place by parse, and each later findChild fills the reused aNode
			// with the matched child.
			doc.parse(_xml);

			if (!doc.findChild("RuleCodeName", aNode))
				return null;
			String ruleCodeName = aNode.getText();
			if (ruleCodeName.equalsIgnoreCase("LinearValue2Points"))
				result = parseLinearValueRule(_db, doc, _orMap);
			else {
				if (ruleCodeName.equalsIgnoreCase("ProductMix2Points"))
					result = parseProductMixRule(doc, _orMap);
				else if (ruleCodeName.equalsIgnoreCase("ProductGroup2Points"))
					result = parseProductGroupRule(doc, _orMap);
				else
					result = null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a ProportionalValue rule from LinearValue2Points XML. RuleName, RuleId,
	 * IsMinValueDefined, IsMaxValueDefined, PlnForPoint and RoundupMethod are required, and a
	 * missing one throws with the field name. Dates, Active, the package and progressive flags,
	 * Points and ExcludedAsort are optional, and ConstNumPts is required only for progressive
	 * rules.
	 */
	private static DataRecord parseLinearValueRule(DbConnection _db, XmlNode _doc, RowKeyMap _orMap) throws Exception {
		String regex = "[,]";

		XmlNode aNode = new XmlNode();
		DataRecord result = new DataRecord();
		try {
			result.put("RuleType", "ProportionalValue");
			if (!_doc.findChild("RuleName", aNode))
				throw new Exception("Brak pola RuleName");
			result.put("RuleName", aNode.getText());
			if (!_doc.findChild("RuleId", aNode))
				throw new Exception("Brak pola RuleId");
			// RuleId and the ids below go through _orMap.toKey(int) when read, and through
			// _orMap.toId(...) back to int when written out in the build methods.
			result.put("RuleId", _orMap.toKey(Integer.parseInt(aNode.getText())));
			if (_doc.findChild("CreateDate", aNode))
				result.put("CreateDate", aNode.getText());
			if (_doc.findChild("DeleteDate", aNode))
				result.put("DeleteDate", aNode.getText());
			if (_doc.findChild("Active", aNode)) {
				String v = aNode.getText();
				if (v.equalsIgnoreCase("true"))
					result.put("IsActive", Integer.valueOf(1));
				else if (v.equalsIgnoreCase("false"))
					result.put("IsActive", Integer.valueOf(0));
			}

			if (!_doc.findChild("IsMinValueDefined", aNode))
				throw new Exception("Brak pola IsMinValueDefined");
			else {
				// Only the exact text 1 turns a limit on. Any other flag value leaves MinimalValue
				// absent, even when MinReceiptValue is present.
				if (aNode.getText().equalsIgnoreCase("1")) {
					if (!_doc.findChild("MinReceiptValue", aNode))
						throw new Exception("Brak pola MinReceiptValue");
					result.put("MinimalValue",
							Decimals.valueOf(aNode.getText()).value());
				}
			}

			if (!_doc.findChild("IsMaxValueDefined", aNode))
				throw new Exception("Brak pola IsMaxValueDefined");
			else {
				// The upper limit follows the same rule: MaximalValue is stored only when the flag
				// text is 1.
				if (aNode.getText().equalsIgnoreCase("1")) {
					if (!_doc.findChild("MaxReceiptValue", aNode))
						throw new Exception("Brak pola MaxReceiptValue");
					result.put("MaximalValue",
							Decimals.valueOf(aNode.getText()).value());
				}
			}

			if (!_doc.findChild("PlnForPoint", aNode))
				throw new Exception("Brak pola PlnForPoint");
			result.put("ValueForPoint",
					Decimals.valueOf(aNode.getText()).value());
			Decimal temp;
			// A missing Points field falls back to Decimals.ONE instead of failing.
			if (!_doc.findChild("Points", aNode))
				temp = Decimals.ONE;
			else
				temp = Decimals.valueOf(aNode.getText());
			result.put("Points", temp.value());

			if (!_doc.findChild("RoundupMethod", aNode))
				throw new Exception("Brak pola RoundupMethod");
			else {
				// RoundupMethod is stored shifted by one: 0, 1 and 2 become RoundingMode 1, 2 and
				// 3, and any other integer becomes 0. buildLinearValueRule applies the inverse and
				// writes RoundingMode 0 as 3. Non-numeric text throws NumberFormatException.
				int rm = Integer.parseInt(aNode.getText());
				if (rm == 0)
					result.put("RoundingMode", Integer.valueOf(1));
				else if (rm == 1)
					result.put("RoundingMode", Integer.valueOf(2));
				else if (rm == 2)
					result.put("RoundingMode", Integer.valueOf(3));
				else
					result.put("RoundingMode", Integer.valueOf(0));
			}

			// A missing IsPackageValueExcluded flag counts as false, so the key is always stored
			// as a Boolean, which buildLinearValueRule reads with getBoolean.
			boolean exclude = false;

			if (_doc.findChild("IsPackageValueExcluded", aNode)) {
				if (aNode.getText().equalsIgnoreCase("1"))
					exclude = true;
				else
					exclude = false;
			}
			result.put("IsPackageValueExcluded", Boolean.valueOf(exclude));

			boolean progressive = false;
			if (_doc.findChild("IsProgressiveCalculation", aNode)) {
				if (aNode.getText().equalsIgnoreCase("1"))
					progressive = true;
				else
					progressive = false;
			}
			// ConstNumPts is read as PointsOffset only for progressive rules. For all other rules
			// PointsOffset is left out.
			if (progressive == true) {
				if (!_doc.findChild("ConstNumPts", aNode))
					throw new Exception("Brak pola ConstNumPts");
				result.put("PointsOffset",
						Decimals.valueOf(aNode.getText()).value());
			}

			DataList excluded = new DataList(DataListType.STRUCT);
			if (_doc.findChild("ExcludedAsort", aNode)) {
				String asortList = aNode.getText();
				String[] asortIds = asortList.split(regex);
				// The length test is needed because splitting an empty string yields one empty
				// token, which Integer.parseInt would reject. Example: 12,40 gives two exclusions
				// with Param1 keys for ids 12 and 40.
				if (asortList.length() > 0)
					for (int i = 0; i < asortIds.length; ++i) {
						DataRecord exclusion = new DataRecord();
						// The assortment name is looked up now and stored with the id, so
						// remapExcludedAssortments can fall back to matching by name. An id with
						// no Assortment gets an empty name.
						Assortment asort = Assortment.find(_db, Integer.parseInt(asortIds[i]), false);
						exclusion.put("Param1", _orMap.toKey(Integer.parseInt(asortIds[i])));
						if (asort != null) {
							exclusion.put("AsortNazwa", asort.getName());
						} else {
							exclusion.put("AsortNazwa", "");
						}
						excluded.add(exclusion);
					}
			}
			result.put("ExcludedAsort", excluded);
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Builds a ProductMix rule. It reads the header fields as the other parsers do, the optional
	 * start and stop dates guarded by their Is...Defined flags, and the required PointsForMix
	 * stored as PointsNumber, then the numbered items.
	 */
	private static DataRecord parseProductMixRule(XmlNode _doc, RowKeyMap _orMap) throws Exception {
		XmlNode aNode = new XmlNode();
		DataRecord result = new DataRecord();
		try {
			result.put("RuleType", "ProductMix");
			if (!_doc.findChild("RuleName", aNode))
				throw new Exception("Brak pola RuleName");
			result.put("RuleName", aNode.getText());
			if (!_doc.findChild("RuleId", aNode))
				throw new Exception("Brak pola RuleId");
			result.put("RuleId", _orMap.toKey(Integer.parseInt(aNode.getText())));
			if (_doc.findChild("CreateDate", aNode))
				result.put("CreateDate", aNode.getText());
			if (_doc.findChild("DeleteDate", aNode))
				result.put("DeleteDate", aNode.getText());
			if (_doc.findChild("Active", aNode)) {
				String v = aNode.getText();
				if (v.equalsIgnoreCase("true"))
					result.put("IsActive", Integer.valueOf(1));
				else if (v.equalsIgnoreCase("false"))
					result.put("IsActive", Integer.valueOf(0));
			}

			if (!_doc.findChild("IsStartDateDefined", aNode))
				throw new Exception("Brak pola IsStartDateDefined");
			if (aNode.getText().equalsIgnoreCase("1")) {
				if (!_doc.findChild("StartDate", aNode))
					throw new Exception("Brak pola StartDate");
				// parseDate accepts either date layout. The date is stored through toDate() so
				// that addRuleCommonFields can format it back.
				result.put("StartDate", parseDate(aNode.getText()).toDate());
			}

			if (!_doc.findChild("IsStopDateDefined", aNode))
				throw new Exception("Brak pola IsStopDateDefined");
			if (aNode.getText().equalsIgnoreCase("1")) {
				if (!_doc.findChild("StopDate", aNode))
					throw new Exception("Brak pola StopDate");
				// The XML StopDate is stored under EndDate, the key addRuleCommonFields reads when
				// it writes StopDate back.
				result.put("EndDate", parseDate(aNode.getText()).toDate());
			}

			if (!_doc.findChild("PointsForMix", aNode))
				throw new Exception("Brak pola PointsForMix");
			result.put("PointsNumber",
					Decimals.valueOf(aNode.getText()).value());

			int i = 0;
			DataList m = new DataList(DataListType.STRUCT);
			// Items are read as Item_0, Item_1 and so on until the first missing index, so a gap
			// ends the list: with Item_0 and Item_2 only Item_0 is read. An Item_<i> without an
			// inner Item element is passed over, and the next index is still tried.
			while (true) {
				DataRecord mi = new DataRecord();
				if (!_doc.findChild("Item_" + i, aNode)) {
					result.put("ProductMix", m);
					break;
				} else {
					// The Item_<i> node is serialised and parsed again so the inner Item can be
					// looked up on a standalone document. aNode is then reused for that inner
					// node.
					String itemXml = aNode.toXml();
					XmlNode itemDoc = new XmlNode();
					itemDoc.parse(itemXml);
					if (itemDoc.findChild("Item", aNode)) {
						XmlNode c = new XmlNode();
						if (!aNode.findChild("Id", c))
							throw new Exception("Brak pola Id");
						// Each item must have Id and Quant. Name and Price are optional, and a
						// missing one is simply absent from the record.
						mi.put("ProductId", _orMap.toKey(Integer.parseInt(c.getText())));
						if (!aNode.findChild("Quant", c))
							throw new Exception("Brak pola Quant");
						mi.put("Quantity",
								Decimals.valueOf(c.getText()).value());
						if (aNode.findChild("Name", c))
							mi.put("Name", c.getText());
						if (aNode.findChild("Price", c))
							mi.put("SellPrice",
									Decimals.valueOf(c.getText()).value());
						m.add(mi);
					}
				}
				i++;
			}
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Builds a ProductGroup rule from the same header layout as ProductMix, through
	 * parseCommonRuleFields. It reads items with the same Item_<i> walk and stores them under
	 * ProductGroup instead of ProductMix.
	 */
	private static DataRecord parseProductGroupRule(XmlNode _doc, RowKeyMap _orMap) throws Exception {
		DataRecord result = null;
		try {
			result = parseCommonRuleFields(_doc, _orMap);

			int i = 0;
			XmlNode t = new XmlNode();
			DataList m = new DataList(DataListType.STRUCT);
			while (true) {
				// Stops at the first missing index, like the ProductMix parser. t is reused for
				// both the numbered wrapper and its inner Item.
				if (!_doc.findChild("Item_" + i, t))
					break;
				String itemXml = t.toXml();
				XmlNode itemDoc = new XmlNode();
				itemDoc.parse(itemXml);
				if (itemDoc.findChild("Item", t))
					m.add(parseProductGroupItem(_orMap, t));
				i++;
			}
			result.put("ProductGroup", m);
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Reads the header fields of a ProductGroup rule and tags the record as ProductGroup.
	 * RuleName, RuleId, both Is...DateDefined flags and PointsForMix are required, and each date
	 * is read only when its flag is exactly 1.
	 */
	private static DataRecord parseCommonRuleFields(XmlNode _doc, RowKeyMap _orMap) throws Exception {
		XmlNode aNode = new XmlNode();
		DataRecord result = new DataRecord();
		result.put("RuleType", "ProductGroup");
		if (!_doc.findChild("RuleName", aNode))
			throw new Exception("Brak pola RuleName");
		result.put("RuleName", aNode.getText());
		if (!_doc.findChild("RuleId", aNode))
			throw new Exception("Brak pola RuleId");
		result.put("RuleId", _orMap.toKey(Integer.parseInt(aNode.getText())));
		if (_doc.findChild("CreateDate", aNode))
			result.put("CreateDate", aNode.getText());

		if (_doc.findChild("DeleteDate", aNode))
			result.put("DeleteDate", aNode.getText());
		if (_doc.findChild("Active", aNode)) {
			String v = aNode.getText();
			if (v.equalsIgnoreCase("true"))
				result.put("IsActive", Integer.valueOf(1));
			else if (v.equalsIgnoreCase("false"))
				result.put("IsActive", Integer.valueOf(0));
		}
		if (!_doc.findChild("IsStartDateDefined", aNode))
			throw new Exception("Brak pola IsStartDateDefined");

		if (aNode.getText().equalsIgnoreCase("1")) {
			if (!_doc.findChild("StartDate", aNode))
				throw new Exception("Brak pola StartDate");
			result.put("StartDate", parseDate(aNode.getText()).toDate());
		}
		if (!_doc.findChild("IsStopDateDefined", aNode))
			throw new Exception("Brak pola IsStopDateDefined");
		if (aNode.getText().equalsIgnoreCase("1")) {
			if (!_doc.findChild("StopDate", aNode))
				throw new Exception("Brak pola StopDate");
			result.put("EndDate", parseDate(aNode.getText()).toDate());
		}
		if (!_doc.findChild("PointsForMix", aNode))
			throw new Exception("Brak pola PointsForMix");

		result.put("PointsNumber", Decimals.valueOf(aNode.getText()).value());

		return result;
	}

	/**
	 * Maps one Item element to a product record. Id becomes a ProductId key through _orMap, Quant
	 * becomes Quantity, and the optional Name and Price become Name and SellPrice. A missing Id or
	 * Quant throws.
	 */
	private static DataRecord parseProductGroupItem(RowKeyMap _orMap, XmlNode _doc) throws Exception {
		XmlNode c = new XmlNode();
		DataRecord m = new DataRecord();
		if (!_doc.findChild("Id", c))
			throw new Exception("Brak pola Id");
		m.put("ProductId", _orMap.toKey(Integer.parseInt(c.getText())));
		if (!_doc.findChild("Quant", c))
			throw new Exception("Brak pola Quant");
		m.put("Quantity",
				Decimals.valueOf(c.getText()).value());
		if (_doc.findChild("Name", c))
			m.put("Name", c.getText());
		if (_doc.findChild("Price", c))
			m.put("SellPrice",
					Decimals.valueOf(c.getText()).value());
		return m;
	}

	/**
	 * Writes the inverse of parseProductGroupItem. Name falls back to a text built from the
	 * product id, and Price falls back to 0.00 when SellPrice is absent, so every item carries
	 * Name, Id, Quant and Price in that order.
	 */
	private static XmlNode buildProductItem(RowKeyMap _orMap, DataRecord _product) {
		XmlNode item = new XmlNode();
		item.setName("Item");
		String id = "" + _orMap.toId((RowKey) _product.getValue("ProductId"));
		if (_product.has("Name")) {
			addField(_product, item, "Name", _product.getString("Name"));
		} else {
			addField(_product, item, "Name", "Towar o id: " + id);
		}
		addField(_product, item, "Id", id);

		addField(_product, item, "Quant", formatAmount(_product, "Quantity"));

		if (_product.has("SellPrice")) {
			addField(_product, item, "Price", formatAmount(_product, "SellPrice"));
		} else {
			addField(_product, item, "Price", "0.00");
		}
		return item;
	}

	/**
	 * Reads a decimal field and formats it after round(2), so a value stored with more places is
	 * written with two. Every amount the build methods write goes through this.
	 */
	private static String formatAmount(DataRecord _product, String _fieldName) {
		Decimal amount = Decimals.valueOf(_product.getDecimal(_fieldName));
		return amount.round(2).toString();
	}

	/**
	 * The ProductGroup2Points counterpart of buildProductMixRule: it writes the same common fields
	 * and takes its items from the ProductGroup list.
	 */
	private static XmlNode buildProductGroupRule(RowKeyMap _orMap, DataRecord _rule) {
		XmlNode ruleSpec = new XmlNode();
		ruleSpec.setName("RuleDefinition");

		addField(_rule, ruleSpec, "RuleCodeName", "ProductGroup2Points");
		addRuleCommonFields(_orMap, _rule, ruleSpec);

		String prName = "ProductGroup";
		DataList prItems = _rule.getList(prName);
		addProductItems(_orMap, prItems, ruleSpec);
		return ruleSpec;
	}

	/**
	 * Rewrites product ids in a ProductMix or ProductGroup rule using _pMap and returns the same
	 * rule object. ProportionalValue rules have no product list and come back as they are. Any
	 * type other than ProductMix is handled through its ProductGroup list.
	 */
	public static DataRecord remapProducts(DataRecord _rule, RowKeyMap _orMap, ProductIdMap _pMap) {
		if (_rule.getString("RuleType").equalsIgnoreCase("ProportionalValue"))
			return _rule;
		if (_rule.getString("RuleType").equalsIgnoreCase("ProductMix")) {
			DataList prItems = _rule.getList("ProductMix");
			for (int i = 0; i < prItems.size(); ++i) {
				DataRecord result = (DataRecord) prItems.get(i);
				// Replaces each product id that _pMap knows and keeps it when the lookup gives -1.
				// The change is made on the item itself, so the rule passed in is changed.
				int newProductId = _pMap.newId(_orMap.toId((RowKey) result.getValue("ProductId")));
				if (newProductId != -1)
					result.put("ProductId", _orMap.toKey(newProductId));
			}
		} else {
			// Uses the same lookup as the ProductMix branch on the ProductGroup list. Ids unknown
			// to _pMap stay as they were.
			DataList prItems = _rule.getList("ProductGroup");
			for (int i = 0; i < prItems.size(); ++i) {
				DataRecord result = (DataRecord) prItems.get(i);
				int newProductId = _pMap.newId(_orMap.toId((RowKey) result.getValue("ProductId")));
				if (newProductId != -1)
					result.put("ProductId", _orMap.toKey(newProductId));
			}
		}

		return _rule;
	}

	/**
	 * Rewrites the excluded assortment ids of a ProportionalValue rule in the rule's own records.
	 * Other rule types are returned unchanged.
	 */
	public static DataRecord remapExcludedAssortments(DataRecord _rule, RowKeyMap _orMap, AssortmentIdMap _pMap) {
		if (_rule.getString("RuleType").equalsIgnoreCase("ProportionalValue")) {
			DataList prExcAsorts = _rule.getList("ExcludedAsort");
			for (int i = 0; i < prExcAsorts.size(); ++i) {
				DataRecord result = (DataRecord) prExcAsorts.get(i);
				int oldAsortId = _orMap.toId((RowKey) result.getValue("Param1"));
				String asortName = result.getString("AsortNazwa");
				int newAsortId = _pMap.newId(oldAsortId);
				// When _pMap does not know the old id, the name saved by parseLinearValueRule is
				// tried instead. If both lookups give -1, the old key is kept.
				if (newAsortId == -1)
					newAsortId = _pMap.newId(asortName);
				if (newAsortId != -1)
					result.put("Param1", _orMap.toKey(newAsortId));
			}
		}

		return _rule;
	}

	/**
	 * Builds the single Counter record in the LPS_RulesCount group. Its XML value carries
	 * _counterValue as the text of the RuleCount element nested in SysLoyalCounter.
	 */
	public static ConfigRecord buildCounterRecord(int _counterValue) {
		ConfigRecord result = new ConfigRecord();
		result.setGroup("LPS_RulesCount");
		result.setName("Counter");
		result.setValue("<SysLoyalCounter><RuleCount>" + Integer.toString(_counterValue) + "</RuleCount></SysLoyalCounter>");
		return result;
	}

	/**
	 * Serialises a rule into configuration records named "Rule_<_ruleId>_<chunk>". The group is
	 * LPS_RulesConfiguration when active and the _Del group otherwise, which is what loadRules
	 * reads back.
	 */
	public static ArrayList buildRuleRecords(DataRecord _prRule, int _ruleId, RowKeyMap _orMap) throws Exception {
		ArrayList result = new ArrayList();

		try {
			XmlNode ruleSpec;
			// Dispatches on RuleType, ignoring case. Any type other than ProportionalValue and
			// ProductMix is built as a ProductGroup rule.
			if (_prRule.getString("RuleType").equalsIgnoreCase("ProportionalValue"))
				ruleSpec = buildLinearValueRule(_orMap, _prRule);
			else if (_prRule.getString("RuleType").equalsIgnoreCase("ProductMix"))
				ruleSpec = buildProductMixRule(_orMap, _prRule);
			else
				ruleSpec = buildProductGroupRule(_orMap, _prRule);
			// Dates are appended after all type-specific fields, so they come last in the XML. The
			// parsers look fields up by name, so this position does not matter to them.
			if (_prRule.has("CreateDate")) {
				addField(_prRule, ruleSpec, "CreateDate", _prRule.getString("CreateDate"));
			}
			if (_prRule.has("DeleteDate")) {
				addField(_prRule, ruleSpec, "DeleteDate", _prRule.getString("DeleteDate"));
			}
			// loadRules always sets IsActive, so a rule it returned has a value here. Any value
			// other than 1 sends the chunks to the _Del group.
			int isActive = _prRule.getInt("IsActive").intValue();
			boolean active = isActive == 1;
			String ruleStr = ruleSpec.toXml();
			int i = 0;
			// the rule XML is stored in chunks of at most 255 characters
			while (ruleStr.length() > 0) {
				// Worked example: a 600-character XML yields Rule_<id>_0 and Rule_<id>_1 of 255
				// characters and Rule_<id>_2 of 90. A string of exactly 255 goes straight to the
				// else branch as one chunk. The _ruleId in each name is what parseRuleIndex
				// extracts when loadRules regroups the chunks.
				if (ruleStr.length() > 255) {
					ConfigRecord rule = new ConfigRecord();
					if (active)
						rule.setGroup("LPS_RulesConfiguration");
					else
						rule.setGroup("LPS_RulesConfiguration_Del");
					rule.setName("Rule_" + Integer.toString(_ruleId) + "_" + Integer.toString(i));
					rule.setValue(ruleStr.substring(0, 255));
					result.add(rule);
					ruleStr = ruleStr.substring(255);
				} else {
					ConfigRecord rule = new ConfigRecord();
					if (active)
						rule.setGroup("LPS_RulesConfiguration");
					else
						rule.setGroup("LPS_RulesConfiguration_Del");
					rule.setName("Rule_" + Integer.toString(_ruleId) + "_" + Integer.toString(i));
					rule.setValue(ruleStr);
					result.add(rule);
					ruleStr = "";
				}

				++i;
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Writes a ProportionalValue rule as LinearValue2Points XML, with fields in the order of the
	 * calls below. Several fields get fixed values: the priority pair, IsMaxPtsDefined and MaxPts,
	 * IsProgressiveCalculation, ConstNumPts and IsPointsForMotherCard.
	 */
	private static XmlNode buildLinearValueRule(RowKeyMap _orMap, DataRecord _prRule) {
		XmlNode r = new XmlNode();
		r.setName("RuleDefinition");

		String fName;
		String fValue;

		fName = "RuleCodeName";
		fValue = "LinearValue2Points";
		addField(_prRule, r, fName, fValue);
		fName = "RuleName";
		fValue = _prRule.getString(fName);
		addField(_prRule, r, fName, fValue);
		fName = "RuleId";
		fValue = "" + _orMap.toId((RowKey) _prRule.getValue("RuleId"));
		addField(_prRule, r, fName, fValue);

		addPriorityFields(_prRule, r);

		fName = "PlnForPoint";
		fValue = formatAmount(_prRule, "ValueForPoint");
		addField(_prRule, r, fName, fValue);

		fName = "Points";
		fValue = formatAmount(_prRule, "Points");
		addField(_prRule, r, fName, fValue);

		// An absent limit is written as flag 0 with a 0.00 placeholder. parseLinearValueRule reads
		// the value only when the flag is 1, so the placeholder never becomes MinimalValue.
		if (_prRule.has("MinimalValue")) {
			fName = "IsMinValueDefined";
			fValue = "1";
			addField(_prRule, r, fName, fValue);

			fName = "MinReceiptValue";
			fValue = formatAmount(_prRule, "MinimalValue");
			addField(_prRule, r, fName, fValue);
		} else {
			fName = "IsMinValueDefined";
			fValue = "0";
			addField(_prRule, r, fName, fValue);

			fName = "MinReceiptValue";
			fValue = "0.00";
			addField(_prRule, r, fName, fValue);
		}

		if (_prRule.has("MaximalValue")) {
			fName = "IsMaxValueDefined";
			fValue = "1";
			addField(_prRule, r, fName, fValue);

			fName = "MaxReceiptValue";
			fValue = formatAmount(_prRule, "MaximalValue");
			addField(_prRule, r, fName, fValue);
		} else {
			fName = "IsMaxValueDefined";
			fValue = "0";
			addField(_prRule, r, fName, fValue);

			fName = "MaxReceiptValue";
			fValue = "0.00";
			addField(_prRule, r, fName, fValue);
		}

		// RoundingMode values 0 to 3 map to RoundupMethod 3, 0, 1 and 2, the inverse of the
		// parser's shift.
		Integer roundingMode = _prRule.getInt("RoundingMode");
		if (roundingMode.intValue() == 0) {
			fName = "RoundupMethod";
			fValue = "3";
			addField(_prRule, r, fName, fValue);
		} else if (roundingMode.intValue() == 1) {
			fName = "RoundupMethod";
			fValue = "0";
			addField(_prRule, r, fName, fValue);
		} else if (roundingMode.intValue() == 2) {
			fName = "RoundupMethod";
			fValue = "1";
			addField(_prRule, r, fName, fValue);
		} else if (roundingMode.intValue() == 3) {
			fName = "RoundupMethod";
			fValue = "2";
			addField(_prRule, r, fName, fValue);
		}

		// PointsOffset is written as MinPts with IsMinPtsDefined set to 1. Without it, the two
		// fields are written as 0 and 0.00.
		if (_prRule.has("PointsOffset")) {
			fName = "IsMinPtsDefined";
			fValue = "1";
			addField(_prRule, r, fName, fValue);

			fName = "MinPts";
			fValue = formatAmount(_prRule, "PointsOffset");
			addField(_prRule, r, fName, fValue);
		} else {
			fName = "IsMinPtsDefined";
			fValue = "0";
			addField(_prRule, r, fName, fValue);
			fName = "MinPts";
			fValue = "0.00";
			addField(_prRule, r, fName, fValue);
		}

		fName = "IsMaxPtsDefined";
		fValue = "0";
		addField(_prRule, r, fName, fValue);
		fName = "MaxPts";
		fValue = "0";
		addField(_prRule, r, fName, fValue);

		fName = "IsPackageValueExcluded";
		// parseLinearValueRule always stores this key, so a rule that came through it has a
		// Boolean to read here.
		fValue = "" + (_prRule.getBoolean("IsPackageValueExcluded").booleanValue() ? 1 : 0);
		addField(_prRule, r, fName, fValue);

		fName = "IsProgressiveCalculation";
		fValue = "0";
		addField(_prRule, r, fName, fValue);

		fName = "ConstNumPts";
		fValue = "0";
		addField(_prRule, r, fName, fValue);

		setActiveFlag(_prRule, r);

		fName = "IsPointsForMotherCard";
		fValue = "0";
		addField(_prRule, r, fName, fValue);

		DataList wExcAsorts = _prRule.getList("ExcludedAsort");
		String wsExcAsorts = "";
		// Joins the excluded assortment ids with commas, so ids 12 and 40 give 12,40. An empty
		// list gives empty text, which the parser reads back as no exclusions.
		for (int i = 0; i < wExcAsorts.size(); i++) {
			DataRecord wea = (DataRecord) wExcAsorts.get(i);
			int aid = _orMap.toId((RowKey) wea.getValue("Param1"));
			if (wsExcAsorts.length() > 0)
				wsExcAsorts += ",";
			wsExcAsorts += Integer.toString(aid);
		}
		fName = "ExcludedAsort";
		fValue = wsExcAsorts;
		addField(_prRule, r, fName, fValue);
		return r;
	}

	/**
	 * Writes Active as true only for IsActive 1 and as false for any other value. The parsers
	 * accept these words in any case.
	 */
	private static void setActiveFlag(DataRecord _prRule, XmlNode _r) {
		addField(_prRule, _r, "Active", _prRule.getInt("IsActive").intValue() == 1 ? "true"
				: "false");
	}

	/**
	 * Each item is wrapped in an element named Item_<i> by its list position, so the indices run
	 * from 0 without gaps. The parsers need this because they stop at the first missing index.
	 */
	private static void addProductItems(RowKeyMap _orMap, DataList _prItems, XmlNode _r) {
		for (int i = 0; i < _prItems.size(); i++) {
			DataRecord wItem = (DataRecord) _prItems.get(i);
			XmlNode cur = buildProductItem(_orMap, wItem);
			XmlNode act = new XmlNode();
			act.setName("Item_" + i);
			act.addChild(cur);
			_r.addChild(act);
		}
	}

	/**
	 * Writes a ProductMix rule: the code name, then the common header, then the ProductMix items.
	 */
	private static XmlNode buildProductMixRule(RowKeyMap _orMap, DataRecord _prRule) {
		XmlNode r = new XmlNode();
		r.setName("RuleDefinition");

		String fName;
		String fValue;

		fName = "RuleCodeName";
		fValue = "ProductMix2Points";
		addField(_prRule, r, fName, fValue);

		addRuleCommonFields(_orMap, _prRule, r);

		String prName = "ProductMix";
		DataList prItems = _prRule.getList(prName);
		addProductItems(_orMap, prItems, r);
		return r;
	}

	/**
	 * Writes the header shared by product rules. Dates are formatted as dd.MM.yyyy, which the
	 * dotted branch of parseDate reads back, and a missing date is written as flag 0 with empty
	 * text. EndDate is written under the StopDate name.
	 */
	private static void addRuleCommonFields(RowKeyMap _orMap, DataRecord _prRule, XmlNode _r) {
		String fName;
		String fValue;

		fName = "RuleName";
		fValue = _prRule.getString(fName);
		addField(_prRule, _r, fName, fValue);

		fName = "RuleId";
		fValue = "" + _orMap.toId((RowKey) _prRule.getValue("RuleId"));
		addField(_prRule, _r, fName, fValue);

		addPriorityFields(_prRule, _r);
		fName = "PointsForMix";
		fValue = formatAmount(_prRule, "PointsNumber");
		addField(_prRule, _r, fName, fValue);

		if (_prRule.has("StartDate")) {
			fName = "IsStartDateDefined";
			fValue = "1";
			addField(_prRule, _r, fName, fValue);
			fName = "StartDate";
			fValue = DateUtil.toDateValue(_prRule.getDate(fName)).format("dd.MM.yyyy");
			addField(_prRule, _r, fName, fValue);
		} else {
			fName = "IsStartDateDefined";
			fValue = "0";
			addField(_prRule, _r, fName, fValue);
			fName = "StartDate";
			fValue = "";
			addField(_prRule, _r, fName, fValue);
		}
		if (_prRule.has("EndDate")) {
			fName = "IsStopDateDefined";
			fValue = "1";
			addField(_prRule, _r, fName, fValue);
			fName = "StopDate";
			fValue = DateUtil.toDateValue(_prRule.getDate("EndDate")).format("dd.MM.yyyy");
			addField(_prRule, _r, fName, fValue);
		} else {
			fName = "IsStopDateDefined";
			fValue = "0";
			addField(_prRule, _r, fName, fValue);
			fName = "StopDate";
			fValue = "";
			addField(_prRule, _r, fName, fValue);
		}

		setActiveFlag(_prRule, _r);

		fName = "IsPointsForMotherCard";
		fValue = "0";
		addField(_prRule, _r, fName, fValue);
	}

	/**
	 * Exclusive and Priority are always written as 0, and no parser here reads them back.
	 */
	private static void addPriorityFields(DataRecord _prRule, XmlNode _r) {
		String fName;
		String fValue;
		fName = "Exclusive";
		fValue = "0";
		addField(_prRule, _r, fName, fValue);
		fName = "Priority";
		fValue = "0";
		addField(_prRule, _r, fName, fValue);
	}

	/**
	 * Appends a child element with the given name and text. Each call appends, so the XML field
	 * order follows the call order.
	 */
	private static void addField(DataRecord _prRule, XmlNode _r, String fName, String fValue) {
		XmlNode nField = new XmlNode();
		nField.setName(fName);
		nField.setText(fValue);
		_r.addChild(nField);
	}

	// accepts "dd.MM.yyyy" or "yyyyMMdd"
	private static DateValue parseDate(String _ruleDate) {

		String date = _ruleDate;
		String regex = "[.]";
		// Three dot-separated parts are read as day, month and year. Anything else is taken as a
		// compact year-month-day string cut at fixed offsets. A non-dotted string shorter than
		// eight characters throws StringIndexOutOfBoundsException, and non-digit parts throw
		// NumberFormatException. The rule parsers pass either up, and parseRule turns it into a
		// skipped rule.
		String[] dateTokens = date.split(regex);
		if (dateTokens.length == 3) {
			int day = Integer.parseInt(dateTokens[0]);
			int month = Integer.parseInt(dateTokens[1]);
			int year = Integer.parseInt(dateTokens[2]);
			return DateUtil.of(year, month, day);
		}
		dateTokens = new String[] { date.substring(0, 4), date.substring(4, 6), date.substring(6, 8) };
		return DateUtil.of(Integer.parseInt(dateTokens[0]), Integer.parseInt(dateTokens[1]),
				Integer.parseInt(dateTokens[2]));
	}

	public static Decimal parseFirstAmount(String _value) {
		String regex = "[;]";
		// Non-numeric tokens are skipped. If no token is usable the result is zero, so a blank or
		// text-only reserve field counts as the starting balance.
		String[] tokens = _value.split(regex);
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].length() > 0)
				try {
					Decimal result = Decimals.valueOf(tokens[i]);
					return result;
				} catch (NumberFormatException nfe) {
				}
		}
		return Decimals.ZERO;
	}

	// replaces the first empty or numeric token with the new amount, or appends it
	public static String replaceEmptyAmounts(String _value, Decimal _newValue) {
		String regex = "[;]";
		// Example: abc;;7 becomes abc, the new amount, then 7, because the empty token comes
		// first. abc alone becomes abc;, followed by the amount. String.split drops trailing empty
		// tokens, so a trailing ; in _value is not kept.
		String[] tokens = _value.split(regex);
		boolean emptyFound = false;
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].length() == 0) {
				// The amount uses the 0.0000 pattern, the same text whether an empty token or a
				// numeric token is replaced.
				tokens[i] = _newValue.format("0.0000");
				emptyFound = true;
				break;
			}
			try {
				Decimals.valueOf(tokens[i]);
				tokens[i] = _newValue.format("0.0000");
				emptyFound = true;
				break;
			} catch (NumberFormatException nfe) {
			}
		}

		String result = "";
		if (!emptyFound) {
			// Appending copies the tokens into an array one slot longer and puts the amount in the
			// last slot.
			String[] nts = new String[tokens.length + 1];
			for (int i = 0; i < tokens.length; i++) {
				nts[i] = tokens[i];
			}
			nts[tokens.length] = _newValue.format("0.0000");
			tokens = nts;
		}

		// Tokens are joined back with ; so the non-numeric parts of the field keep their
		// positions.
		for (int i = 0; i < tokens.length; i++) {
			if (i > 0)
				result += ";";
			result += tokens[i];
		}
		return result;
	}

}
