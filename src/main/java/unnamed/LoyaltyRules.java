package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public class LoyaltyRules {

	/**
	 * Books each detail's points in DokPunkty and, when _idDok is not -1, also in ParPunkty. It
	 * then adds the total to the balance in Kontrahent.Rezerwa1 and returns that total.
	 */
	public static byk applyRulePoints(boa _db, bwj _kontrKey, bwj _dokKey, int _idDok, bwo _rulePoints, bxr _orMap,
			boolean _apiCompatibility) throws bnp {
		byk result = byo.a;
		String sqWrite = "insert into DokPunkty (DokId, Typ, Kiedy, Kwota) values (:dDokId, :dTyp, :dKiedy, :dKwota)";
		String sqWriteOwner = "insert into ParPunkty (ParId, Typ, Kiedy, Kwota) values (:dParId, :dTyp, :dKiedy, :dKwota)";
		try {
			bwr ruleList = _rulePoints.j("PointsDetails");
			for (int i = 0; i < ruleList.b(); ++i) {
				bwo ruleDetails = (bwo) ruleList.a(i);
				ArrayList wParams = bpa.a("dDokId", _dokKey, _orMap);
				int rParam2 = -1;
				byk pointsIncrement = byo.a(ruleDetails.c("PointsNumber"));
				// The running total starts at byo.a and collects every detail, including ones
				// without a RuleId, which get type -1.
				result = result.a(pointsIncrement);
				if (ruleDetails.l("RuleId"))
					rParam2 = _orMap.a(ruleDetails.f("RuleId"));
				wParams.add(bpa.a("dTyp", rParam2));
				// The timestamp is taken separately for each insert, so the DokPunkty and
				// ParPunkty rows of one detail may differ slightly in time.
				wParams.add(bpa.a("dKiedy", byi.a().a()));
				wParams.add(bpa.a("dKwota", pointsIncrement));
				bpa.a(_db, sqWrite, wParams, "", false);
				if (_idDok != -1) {
					ArrayList ownWParams = bpa.a();
					ownWParams.add(bpa.a("dParId", _idDok));
					ownWParams.add(bpa.a("dTyp", rParam2));
					ownWParams.add(bpa.a("dKiedy", byi.a().a()));
					ownWParams.add(bpa.a("dKwota", pointsIncrement));
					bpa.a(_db, sqWriteOwner, ownWParams, "", false);
				}
			}
			String sq = "select Rezerwa1 from Kontrahent where KontrId = :dKontrId";
			ArrayList qParams = bpa.a("dKontrId", _kontrKey, _orMap);
			bwo qResult = bpa.b(_db, sq, qParams, null, false);
			// A missing Kontrahent row leaves the balance untouched, yet the point rows above are
			// already written and the total is still returned.
			if (qResult != null) {
				String reserve = qResult.h("Rezerwa1");
				byk rBalance = parseFirstAmount(reserve);
				rBalance = rBalance.a(result);
				String newRezerwa1 = replaceEmptyAmounts(reserve, rBalance);
				String sqUpd = "update Kontrahent set Rezerwa1 = :dRezerwa1" +
						", Zmiana = getdate() where KontrId = :dKontrId";
				ArrayList uParams = bpa.a("dKontrId", _kontrKey, _orMap);
				uParams.add(bpa.a("dRezerwa1", newRezerwa1));
				bpa.a(_db, sqUpd, uParams, "", false);
			}
		} finally {
			if (_apiCompatibility)
				_db.b();
		}
		return result;
	}

	/**
	 * Adds _pointsAmount to the reserve balance of the Kontrahent whose KontrId is _idDok and
	 * returns the new balance. It returns byo.a when that row does not exist.
	 */
	public static byk adjustReserve(boa _db, int _idDok, byk _pointsAmount, boolean _apiCompatibility) throws bnp {
		byk result = byo.a;
		try {
			String sq = "select Rezerwa1 from Kontrahent where KontrId = :dKontrId";
			ArrayList qParams = bpa.b("dKontrId", _idDok);
			bwo qResult = bpa.b(_db, sq, qParams, null, false);
			if (qResult != null) {
				String reserve = qResult.h("Rezerwa1");
				byk rBalance = parseFirstAmount(reserve);
				result = rBalance.a(_pointsAmount);
				String newRezerwa1 = replaceEmptyAmounts(reserve, result);
				String sqUpd = "update Kontrahent set Rezerwa1 = :dRezerwa1" +
						", Zmiana = getdate() where KontrId = :dKontrId";
				ArrayList uParams = bpa.b("dKontrId", _idDok);
				uParams.add(bpa.a("dRezerwa1", newRezerwa1));
				bpa.a(_db, sqUpd, uParams, "", false);
			}
		} finally {
			if (_apiCompatibility)
				_db.b();
		}
		return result;
	}

	public static bwo[] loadRules(boa _db, bxr _orMap) throws Exception {
		return loadRules(_db, _orMap, true);
	}

	public static bwo[] loadRules(boa _db, bxr _orMap, boolean _isActive) throws Exception {
		bwo[] result = null;
		String sqGet = "select ParNazwa, ParWartosc from Konfig where ParGrupa='LPS_RulesConfiguration' order by ParNazwa";
		if (!_isActive)
			sqGet = "select ParNazwa, ParWartosc from Konfig where ParGrupa='LPS_RulesConfiguration_Del' order by ParNazwa";
		bwc mRecordSet = null;
		try {
			mRecordSet = bpa.a(_db, sqGet, bpa.a(), (bwk) null, true);
			int ruleId = -1;
			ArrayList prRuleXmls = new ArrayList();

			ArrayList prRules = new ArrayList();
			// Pulls every configuration row into zr records. The loop body is empty because the
			// add happens in the update clause, once per successful mRecordSet.c().
			for (; mRecordSet.c(); prRules.add(new zr(mRecordSet.b()))) {
			}
			// The rows must be sorted before grouping. Chunks of one rule are only joined while
			// consecutive rows carry the same rule index, so unsorted rows would split or mix
			// rules.
			Collections.sort(prRules, new apq());
			String prRuleXmlStr = "";
			zr newRule;
			for (int i = 0; i < prRules.size(); ++i) {
				newRule = (zr) prRules.get(i);
				// Throws for a name that is not "Rule_<n>_<k>". That aborts the whole load through
				// the wrapping catch rather than skipping the row.
				int newRuleId = parseRuleIndex(newRule.c());
				// When the index changes, the collected XML of the previous rule is closed off.
				// The first row (ruleId still -1) only starts accumulating.
				if ((newRuleId != ruleId) && (ruleId != -1)) {
					prRuleXmls.add(prRuleXmlStr);
					prRuleXmlStr = newRule.d();
				} else {
					prRuleXmlStr = prRuleXmlStr + newRule.d();
				}
				ruleId = newRuleId;
			}
			// Flushes the last rule. An empty table yields an empty array, not null.
			if (prRuleXmlStr.length() > 0)
				prRuleXmls.add(prRuleXmlStr);
			ArrayList prRulePxmoXmls = new ArrayList();
			for (int i = 0; i < prRuleXmls.size(); ++i) {
				// parseRule returns null for malformed or unknown rule XML. Such rules are
				// silently left out of the result.
				bve prRulePxmo = parseRule(_db, (String) prRuleXmls.get(i), _orMap);
				if (prRulePxmo != null) {
					// Overwrites any IsActive taken from the XML "Active" field, so the group that
					// was read (active or _Del) decides the flag.
					prRulePxmo.a("IsActive", Integer.valueOf(_isActive ? 1 : 0));
					prRulePxmoXmls.add(prRulePxmo);
				}
			}
			result = new bwo[prRulePxmoXmls.size()];
			for (int i = 0; i < prRulePxmoXmls.size(); ++i) {
				result[i] = (bwo) prRulePxmoXmls.get(i);
			}
		} catch (bnp e) {
			// All three handlers wrap the cause in a plain Exception with the same message.
			// Callers therefore see only Exception.
			Exception exc = new Exception("B\u0142\u0105d podczas odczytu regu\u0142 punktowych", (Throwable) e);
			throw exc;
		} catch (bwe e) {
			Exception exc = new Exception("B\u0142\u0105d podczas odczytu regu\u0142 punktowych", (Throwable) e);
			throw exc;
		} catch (Exception e) {
			Exception exc = new Exception("B\u0142\u0105d podczas odczytu regu\u0142 punktowych", e);
			throw exc;
		} finally {
			// The record set is released on every path, including a failed parse.
			if (mRecordSet != null)
				mRecordSet.a();
		}
		return result;
	}

	/**
	 * Expects exactly three '_'-separated parts with "rule" first, in any case. Returns the middle
	 * number. Example: "Rule_7_2" gives 7.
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
	 * Chooses a parser by RuleCodeName, ignoring case. Any exception, including a missing required
	 * field, is printed and turned into null.
	 */
	private static bve parseRule(boa _db, String _xml, bxr _orMap) {
		bve result = null;
		app doc = new app();
		app aNode = new app();
		try {
			doc.b(_xml);

			if (!doc.a("RuleCodeName", aNode))
				return null;
			String ruleCodeName = aNode.d();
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

	private static bve parseLinearValueRule(boa _db, app _doc, bxr _orMap) throws Exception {
		String regex = "[,]";

		app aNode = new app();
		bve result = new bve();
		try {
			result.a("RuleType", "ProportionalValue");
			if (!_doc.a("RuleName", aNode))
				throw new Exception("Brak pola RuleName");
			result.a("RuleName", aNode.d());
			if (!_doc.a("RuleId", aNode))
				throw new Exception("Brak pola RuleId");
			// RuleId and the ids below go through _orMap.a(int) when read, and through
			// _orMap.a(...) back to int when written out in the build methods.
			result.a("RuleId", _orMap.a(Integer.parseInt(aNode.d())));
			if (_doc.a("CreateDate", aNode))
				result.a("CreateDate", aNode.d());
			if (_doc.a("DeleteDate", aNode))
				result.a("DeleteDate", aNode.d());
			if (_doc.a("Active", aNode)) {
				String v = aNode.d();
				if (v.equalsIgnoreCase("true"))
					result.a("IsActive", Integer.valueOf(1));
				else if (v.equalsIgnoreCase("false"))
					result.a("IsActive", Integer.valueOf(0));
			}

			if (!_doc.a("IsMinValueDefined", aNode))
				throw new Exception("Brak pola IsMinValueDefined");
			else {
				if (aNode.d().equalsIgnoreCase("1")) {
					if (!_doc.a("MinReceiptValue", aNode))
						throw new Exception("Brak pola MinReceiptValue");
					result.a("MinimalValue",
							byo.a(aNode.d()).e());
				}
			}

			if (!_doc.a("IsMaxValueDefined", aNode))
				throw new Exception("Brak pola IsMaxValueDefined");
			else {
				if (aNode.d().equalsIgnoreCase("1")) {
					if (!_doc.a("MaxReceiptValue", aNode))
						throw new Exception("Brak pola MaxReceiptValue");
					result.a("MaximalValue",
							byo.a(aNode.d()).e());
				}
			}

			if (!_doc.a("PlnForPoint", aNode))
				throw new Exception("Brak pola PlnForPoint");
			result.a("ValueForPoint",
					byo.a(aNode.d()).e());
			byk temp;
			// A missing Points field falls back to byo.b instead of failing.
			if (!_doc.a("Points", aNode))
				temp = byo.b;
			else
				temp = byo.a(aNode.d());
			result.a("Points", temp.e());

			if (!_doc.a("RoundupMethod", aNode))
				throw new Exception("Brak pola RoundupMethod");
			else {
				// The stored RoundupMethod codes 0, 1, 2 map to RoundingMode 1, 2, 3, and anything
				// else maps to 0. buildLinearValueRule reverses this, with 0 written back as "3".
				int rm = Integer.parseInt(aNode.d());
				if (rm == 0)
					result.a("RoundingMode", Integer.valueOf(1));
				else if (rm == 1)
					result.a("RoundingMode", Integer.valueOf(2));
				else if (rm == 2)
					result.a("RoundingMode", Integer.valueOf(3));
				else
					result.a("RoundingMode", Integer.valueOf(0));
			}

			boolean exclude = false;

			if (_doc.a("IsPackageValueExcluded", aNode)) {
				if (aNode.d().equalsIgnoreCase("1"))
					exclude = true;
				else
					exclude = false;
			}
			result.a("IsPackageValueExcluded", Boolean.valueOf(exclude));

			boolean irp = false;
			if (_doc.a("IsProgressiveCalculation", aNode)) {
				if (aNode.d().equalsIgnoreCase("1"))
					irp = true;
				else
					irp = false;
			}
			// PointsOffset is read only for progressive rules. On writing, its presence is
			// exported as IsMinPtsDefined/MinPts, and IsProgressiveCalculation is always written
			// as "0".
			if (irp == true) {
				if (!_doc.a("ConstNumPts", aNode))
					throw new Exception("Brak pola ConstNumPts");
				result.a("PointsOffset",
						byo.a(aNode.d()).e());
			}

			bva ea = new bva(bwp.STRUCT);
			if (_doc.a("ExcludedAsort", aNode)) {
				String aa = aNode.d();
				String[] aat = aa.split(regex);
				// The length check skips an empty list, because "".split gives one empty token
				// that parseInt would reject. A blank entry inside the list, such as "1,,2", still
				// throws.
				if (aa.length() > 0)
					for (int i = 0; i < aat.length; ++i) {
						bve aai = new bve();
						// Looks up the assortment name so the exclusion can later be remapped by
						// name when its id is unknown.
						xl aaa = xl.a(_db, Integer.parseInt(aat[i]), false);
						aai.a("Param1", _orMap.a(Integer.parseInt(aat[i])));
						if (aaa != null) {
							aai.a("AsortNazwa", aaa.b());
						} else {
							aai.a("AsortNazwa", "");
						}
						ea.a(aai);
					}
			}
			result.a("ExcludedAsort", ea);
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		return result;
	}

	private static bve parseProductMixRule(app _doc, bxr _orMap) throws Exception {
		app aNode = new app();
		bve result = new bve();
		try {
			result.a("RuleType", "ProductMix");
			if (!_doc.a("RuleName", aNode))
				throw new Exception("Brak pola RuleName");
			result.a("RuleName", aNode.d());
			if (!_doc.a("RuleId", aNode))
				throw new Exception("Brak pola RuleId");
			result.a("RuleId", _orMap.a(Integer.parseInt(aNode.d())));
			if (_doc.a("CreateDate", aNode))
				result.a("CreateDate", aNode.d());
			if (_doc.a("DeleteDate", aNode))
				result.a("DeleteDate", aNode.d());
			if (_doc.a("Active", aNode)) {
				String v = aNode.d();
				if (v.equalsIgnoreCase("true"))
					result.a("IsActive", Integer.valueOf(1));
				else if (v.equalsIgnoreCase("false"))
					result.a("IsActive", Integer.valueOf(0));
			}

			if (!_doc.a("IsStartDateDefined", aNode))
				throw new Exception("Brak pola IsStartDateDefined");
			if (aNode.d().equalsIgnoreCase("1")) {
				if (!_doc.a("StartDate", aNode))
					throw new Exception("Brak pola StartDate");
				result.a("StartDate", parseDate(aNode.d()).l());
			}

			if (!_doc.a("IsStopDateDefined", aNode))
				throw new Exception("Brak pola IsStopDateDefined");
			if (aNode.d().equalsIgnoreCase("1")) {
				if (!_doc.a("StopDate", aNode))
					throw new Exception("Brak pola StopDate");
				result.a("EndDate", parseDate(aNode.d()).l());
			}

			if (!_doc.a("PointsForMix", aNode))
				throw new Exception("Brak pola PointsForMix");
			result.a("PointsNumber",
					byo.a(aNode.d()).e());

			int i = 0;
			bva m = new bva(bwp.STRUCT);
			// Items are read as Item_0, Item_1, … and reading stops at the first missing index, so
			// a gap hides all later items.
			while (true) {
				bve mi = new bve();
				if (!_doc.a("Item_" + i, aNode)) {
					result.a("ProductMix", m);
					break;
				} else {
					// Each item element is parsed again as its own document before its "Item"
					// child is looked up. An item with no such child is skipped, but the index
					// still advances.
					String micStr = aNode.b();
					app mic = new app();
					mic.b(micStr);
					if (mic.a("Item", aNode)) {
						app c = new app();
						if (!aNode.a("Id", c))
							throw new Exception("Brak pola Id");
						mi.a("ProductId", _orMap.a(Integer.parseInt(c.d())));
						if (!aNode.a("Quant", c))
							throw new Exception("Brak pola Quant");
						mi.a("Quantity",
								byo.a(c.d()).e());
						if (aNode.a("Name", c))
							mi.a("Name", c.d());
						if (aNode.a("Price", c))
							mi.a("SellPrice",
									byo.a(c.d()).e());
						m.a(mi);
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

	private static bve parseProductGroupRule(app _doc, bxr _orMap) throws Exception {
		bve result = null;
		try {
			result = parseCommonRuleFields(_doc, _orMap);

			int i = 0;
			app t = new app();
			bva m = new bva(bwp.STRUCT);
			while (true) {
				if (!_doc.a("Item_" + i, t))
					break;
				String micStr = t.b();
				app mic = new app();
				mic.b(micStr);
				if (mic.a("Item", t))
					m.a(parseProductGroupItem(_orMap, t));
				i++;
			}
			result.a("ProductGroup", m);
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
		return result;
	}

	private static bve parseCommonRuleFields(app _doc, bxr _orMap) throws Exception {
		app aNode = new app();
		bve result = new bve();
		result.a("RuleType", "ProductGroup");
		if (!_doc.a("RuleName", aNode))
			throw new Exception("Brak pola RuleName");
		result.a("RuleName", aNode.d());
		if (!_doc.a("RuleId", aNode))
			throw new Exception("Brak pola RuleId");
		result.a("RuleId", _orMap.a(Integer.parseInt(aNode.d())));
		if (_doc.a("CreateDate", aNode))
			result.a("CreateDate", aNode.d());

		if (_doc.a("DeleteDate", aNode))
			result.a("DeleteDate", aNode.d());
		if (_doc.a("Active", aNode)) {
			String v = aNode.d();
			if (v.equalsIgnoreCase("true"))
				result.a("IsActive", Integer.valueOf(1));
			else if (v.equalsIgnoreCase("false"))
				result.a("IsActive", Integer.valueOf(0));
		}
		if (!_doc.a("IsStartDateDefined", aNode))
			throw new Exception("Brak pola IsStartDateDefined");

		if (aNode.d().equalsIgnoreCase("1")) {
			if (!_doc.a("StartDate", aNode))
				throw new Exception("Brak pola StartDate");
			result.a("StartDate", parseDate(aNode.d()).l());
		}
		if (!_doc.a("IsStopDateDefined", aNode))
			throw new Exception("Brak pola IsStopDateDefined");
		if (aNode.d().equalsIgnoreCase("1")) {
			if (!_doc.a("StopDate", aNode))
				throw new Exception("Brak pola StopDate");
			result.a("EndDate", parseDate(aNode.d()).l());
		}
		if (!_doc.a("PointsForMix", aNode))
			throw new Exception("Brak pola PointsForMix");

		result.a("PointsNumber", byo.a(aNode.d()).e());

		return result;
	}

	private static bve parseProductGroupItem(bxr _orMap, app _doc) throws Exception {
		app c = new app();
		bve m = new bve();
		if (!_doc.a("Id", c))
			throw new Exception("Brak pola Id");
		m.a("ProductId", _orMap.a(Integer.parseInt(c.d())));
		if (!_doc.a("Quant", c))
			throw new Exception("Brak pola Quant");
		m.a("Quantity",
				byo.a(c.d()).e());
		if (_doc.a("Name", c))
			m.a("Name", c.d());
		if (_doc.a("Price", c))
			m.a("SellPrice",
					byo.a(c.d()).e());
		return m;
	}

	private static app buildProductItem(bxr _orMap, bwo _product) {
		app item = new app();
		item.c("Item");
		// Name defaults to "Towar o id: <id>" and Price defaults to "0.00" when they are absent.
		// Quantity is required.
		String id = "" + _orMap.a(_product.f("ProductId"));
		if (_product.l("Name")) {
			addField(_product, item, "Name", _product.h("Name"));
		} else {
			addField(_product, item, "Name", "Towar o id: " + id);
		}
		addField(_product, item, "Id", id);

		addField(_product, item, "Quant", formatAmount(_product, "Quantity"));

		if (_product.l("SellPrice")) {
			addField(_product, item, "Price", formatAmount(_product, "SellPrice"));
		} else {
			addField(_product, item, "Price", "0.00");
		}
		return item;
	}

	private static String formatAmount(bwo _product, String _fieldName) {
		byk amount = byo.a(_product.c(_fieldName));
		// Formats with two decimals, as used for every exported amount.
		return amount.a(2);
	}

	private static app buildProductGroupRule(bxr _orMap, bwo _rulePxmo) {
		app ruleSpec = new app();
		ruleSpec.c("RuleDefinition");

		addField(_rulePxmo, ruleSpec, "RuleCodeName", "ProductGroup2Points");
		addRuleCommonFields(_orMap, _rulePxmo, ruleSpec);

		String prName = "ProductGroup";
		bwr prItems = _rulePxmo.j(prName);
		addProductItems(_orMap, prItems, ruleSpec);
		return ruleSpec;
	}

	public static bwo remapProducts(bwo _rulePxmo, bxr _orMap, apo _pMap) {
		if (_rulePxmo.h("RuleType").equalsIgnoreCase("ProportionalValue"))
			return _rulePxmo;
		if (_rulePxmo.h("RuleType").equalsIgnoreCase("ProductMix")) {
			bwr prItems = _rulePxmo.j("ProductMix");
			for (int i = 0; i < prItems.b(); ++i) {
				bwo prMix = (bwo) prItems.a(i);
				bve result = bwf.c(prMix);
				// Replaces each product id that _pMap knows and keeps it when the lookup gives -1.
				// The change is made on what bwf.c returns for the item.
				int newProductId = _pMap.a(_orMap.a(result.f("ProductId")));
				if (newProductId != -1)
					result.a("ProductId", _orMap.a(newProductId));
			}
		} else {
			bwr prItems = _rulePxmo.j("ProductGroup");
			for (int i = 0; i < prItems.b(); ++i) {
				bwo prMix = (bwo) prItems.a(i);
				bve result = bwf.c(prMix);
				int newProductId = _pMap.a(_orMap.a(result.f("ProductId")));
				if (newProductId != -1)
					result.a("ProductId", _orMap.a(newProductId));
			}
		}

		return _rulePxmo;
	}

	public static bwo remapExcludedAssortments(bwo _ruleProxmox, bxr _orMap, apn _pMap) {
		if (_ruleProxmox.h("RuleType").equalsIgnoreCase("ProportionalValue")) {
			bwr prExcAsorts = _ruleProxmox.j("ExcludedAsort");
			for (int i = 0; i < prExcAsorts.b(); ++i) {
				bwo items = (bwo) prExcAsorts.a(i);
				bve result = bwf.c(items);
				int oldAsortId = _orMap.a(result.f("Param1"));
				String asortName = result.h("AsortNazwa");
				int newAsortId = _pMap.a(oldAsortId);
				// Falls back to matching by assortment name when the id has no mapping. An
				// exclusion stays unchanged if neither matches.
				if (newAsortId == -1)
					newAsortId = _pMap.a(asortName);
				if (newAsortId != -1)
					result.a("Param1", _orMap.a(newAsortId));
			}
		}

		return _ruleProxmox;
	}

	public static zr buildCounterRecord(int _counterValue) {
		zr result = new zr();
		result.a("LPS_RulesCount");
		result.b("Counter");
		result.c("<SysLoyalCounter><RuleCount>" + Integer.toString(_counterValue) + "</RuleCount></SysLoyalCounter>");
		return result;
	}

	/**
	 * Serialises a rule into configuration records named "Rule_<_idProxmox>_<chunk>". The group is
	 * LPS_RulesConfiguration when active and the _Del group otherwise, which is what loadRules
	 * reads back.
	 */
	public static ArrayList buildRuleRecords(bwo _prRule, int _idProxmox, bxr _orMap) throws Exception {
		ArrayList result = new ArrayList();

		try {
			new app();
			app ruleSpec;
			if (_prRule.h("RuleType").equalsIgnoreCase("ProportionalValue"))
				ruleSpec = buildLinearValueRule(_orMap, _prRule);
			else if (_prRule.h("RuleType").equalsIgnoreCase("ProductMix"))
				ruleSpec = buildProductMixRule(_orMap, _prRule);
			else
				ruleSpec = buildProductGroupRule(_orMap, _prRule);
			if (_prRule.l("CreateDate")) {
				addField(_prRule, ruleSpec, "CreateDate", _prRule.h("CreateDate"));
			}
			if (_prRule.l("DeleteDate")) {
				addField(_prRule, ruleSpec, "DeleteDate", _prRule.h("DeleteDate"));
			}
			// IsActive must be present. It is set on every rule returned by loadRules.
			int isActive = _prRule.g("IsActive").intValue();
			boolean active = isActive == 1;
			String ruleStr = ruleSpec.b();
			int i = 0;
			// the rule XML is stored in chunks of at most 255 characters
			while (ruleStr.length() > 0) {
				// Example: 600 characters give chunks 0, 1 and 2 of 255, 255 and 90. Chunk numbers
				// start at 0, and an empty XML string would produce no record.
				if (ruleStr.length() > 255) {
					zr rule = new zr();
					if (active)
						rule.a("LPS_RulesConfiguration");
					else
						rule.a("LPS_RulesConfiguration_Del");
					rule.b("Rule_" + Integer.toString(_idProxmox) + "_" + Integer.toString(i));
					rule.c(ruleStr.substring(0, 255));
					result.add(rule);
					ruleStr = ruleStr.substring(255);
				} else {
					zr rule = new zr();
					if (active)
						rule.a("LPS_RulesConfiguration");
					else
						rule.a("LPS_RulesConfiguration_Del");
					rule.b("Rule_" + Integer.toString(_idProxmox) + "_" + Integer.toString(i));
					rule.c(ruleStr);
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

	private static app buildLinearValueRule(bxr _orMap, bwo _prRule) {
		app r = new app();
		r.c("RuleDefinition");

		String fName;
		String fValue;

		fName = "RuleCodeName";
		fValue = "LinearValue2Points";
		addField(_prRule, r, fName, fValue);
		fName = "RuleName";
		fValue = _prRule.h(fName);
		addField(_prRule, r, fName, fValue);
		fName = "RuleId";
		fValue = "" + _orMap.a(_prRule.f("RuleId"));
		addField(_prRule, r, fName, fValue);

		addPriorityFields(_prRule, r);

		fName = "PlnForPoint";
		fValue = formatAmount(_prRule, "ValueForPoint");
		addField(_prRule, r, fName, fValue);

		fName = "Points";
		fValue = formatAmount(_prRule, "Points");
		addField(_prRule, r, fName, fValue);

		if (_prRule.l("MinimalValue")) {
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

		if (_prRule.l("MaximalValue")) {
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

		Integer roundingMode = _prRule.g("RoundingMode");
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

		if (_prRule.l("PointsOffset")) {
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
		fValue = "" + (_prRule.d("IsPackageValueExcluded").booleanValue() ? 1 : 0);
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

		bwr wExcAsorts = _prRule.j("ExcludedAsort");
		String wsExcAsorts = "";
		for (int i = 0; i < wExcAsorts.b(); i++) {
			bwo wea = (bwo) wExcAsorts.a(i);
			int aid = _orMap.a(wea.f("Param1"));
			if (wsExcAsorts.length() > 0)
				wsExcAsorts += ",";
			wsExcAsorts += Integer.toString(aid);
		}
		fName = "ExcludedAsort";
		fValue = wsExcAsorts;
		addField(_prRule, r, fName, fValue);
		return r;
	}

	private static void setActiveFlag(bwo _prRule, app _r) {
		addField(_prRule, _r, "Active", _prRule.g("IsActive").intValue() == 1 ? "true"
				: "false");
	}

	private static void addProductItems(bxr _orMap, bwr _prItems, app _r) {
		for (int i = 0; i < _prItems.b(); i++) {
			bwo wItem = (bwo) _prItems.a(i);
			app cur = buildProductItem(_orMap, wItem);
			app act = new app();
			act.c("Item_" + i);
			act.b(cur);
			_r.b(act);
		}
	}

	private static app buildProductMixRule(bxr _orMap, bwo _prRule) {
		app r = new app();
		r.c("RuleDefinition");

		String fName;
		String fValue;

		fName = "RuleCodeName";
		fValue = "ProductMix2Points";
		addField(_prRule, r, fName, fValue);

		addRuleCommonFields(_orMap, _prRule, r);

		String prName = "ProductMix";
		bwr prItems = _prRule.j(prName);
		addProductItems(_orMap, prItems, r);
		return r;
	}

	private static void addRuleCommonFields(bxr _orMap, bwo _prRule, app _r) {
		String fName;
		String fValue;

		fName = "RuleName";
		fValue = _prRule.h(fName);
		addField(_prRule, _r, fName, fValue);

		fName = "RuleId";
		fValue = "" + _orMap.a(_prRule.f("RuleId"));
		addField(_prRule, _r, fName, fValue);

		addPriorityFields(_prRule, _r);
		fName = "PointsForMix";
		fValue = formatAmount(_prRule, "PointsNumber");
		addField(_prRule, _r, fName, fValue);

		if (_prRule.l("StartDate")) {
			fName = "IsStartDateDefined";
			fValue = "1";
			addField(_prRule, _r, fName, fValue);
			fName = "StartDate";
			// Dates are written as dd.MM.yyyy, a format that parseDate reads back.
			fValue = byi.a(_prRule.e(fName)).a("dd.MM.yyyy");
			addField(_prRule, _r, fName, fValue);
		} else {
			fName = "IsStartDateDefined";
			fValue = "0";
			addField(_prRule, _r, fName, fValue);
			fName = "StartDate";
			fValue = "";
			addField(_prRule, _r, fName, fValue);
		}
		if (_prRule.l("EndDate")) {
			fName = "IsStopDateDefined";
			fValue = "1";
			addField(_prRule, _r, fName, fValue);
			fName = "StopDate";
			fValue = byi.a(_prRule.e("EndDate")).a("dd.MM.yyyy");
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

	private static void addPriorityFields(bwo _prRule, app _r) {
		String fName;
		String fValue;
		fName = "Exclusive";
		fValue = "0";
		addField(_prRule, _r, fName, fValue);
		fName = "Priority";
		fValue = "0";
		addField(_prRule, _r, fName, fValue);
	}

	private static void addField(bwo _prRule, app _r, String fName, String fValue) {
		app nField = new app();
		nField.c(fName);
		nField.d(fValue);
		_r.b(nField);
	}

	// accepts "dd.MM.yyyy" or "yyyyMMdd"
	private static byf parseDate(String _ruleDate) {

		String date = _ruleDate;
		String regex = "[.]";
		String[] dateTokens = date.split(regex);
		if (dateTokens.length == 3) {
			int day = Integer.parseInt(dateTokens[0]);
			int month = Integer.parseInt(dateTokens[1]);
			int year = Integer.parseInt(dateTokens[2]);
			return byi.a(year, month, day);
		}
		// Any value without exactly three dot parts is read as yyyyMMdd. A string shorter than 8
		// characters throws StringIndexOutOfBoundsException.
		dateTokens = new String[] { date.substring(0, 4), date.substring(4, 6), date.substring(6, 8) };
		return byi.a(Integer.parseInt(dateTokens[0]), Integer.parseInt(dateTokens[1]),
				Integer.parseInt(dateTokens[2]));
	}

	/**
	 * Reads the balance from a ';'-separated reserve field as the first non-empty token that
	 * parses as an amount.
	 */
	public static byk parseFirstAmount(String _value) {
		String regex = "[;]";
		// Non-numeric tokens are skipped. If no token is usable the result is byo.a, so a blank or
		// text-only reserve field counts as the starting balance.
		String[] tokens = _value.split(regex);
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].length() > 0)
				try {
					byk result = byo.a(tokens[i]);
					return result;
				} catch (NumberFormatException nfe) {
				}
		}
		return byo.a;
	}

	// replaces the first empty or numeric token with the new amount, or appends it
	public static String replaceEmptyAmounts(String _value, byk _newValue) {
		String regex = "[;]";
		// Tokens come from String.split on ';', which drops trailing empty strings, so an empty
		// slot at the end of the value is never seen here and the amount is appended instead.
		// Example: "a;;" splits to ["a"], giving "a;12.5000".
		String[] tokens = _value.split(regex);
		boolean emptyFound = false;
		for (int i = 0; i < tokens.length; i++) {
			// An empty slot before any text is taken first. Example: ";x" becomes "12.5000;x" for
			// an amount of 12.5.
			if (tokens[i].length() == 0) {
				// New amounts are written with four decimals, for example 12.5 as "12.5000".
				tokens[i] = _newValue.a("0.0000");
				emptyFound = true;
				break;
			}
			// A token that parses as an amount is overwritten, so the balance kept in the first
			// numeric slot is replaced rather than duplicated. This mirrors parseFirstAmount,
			// which reads that same first numeric token.
			try {
				byo.a(tokens[i]);
				tokens[i] = _newValue.a("0.0000");
				emptyFound = true;
				break;
			} catch (NumberFormatException nfe) {
			}
		}

		String result = "";
		// If no slot was empty or numeric, the amount goes at the end. An empty input splits to
		// one empty token and therefore becomes just the amount.
		if (!emptyFound) {
			String[] nts = new String[tokens.length + 1];
			for (int i = 0; i < tokens.length; i++) {
				nts[i] = tokens[i];
			}
			nts[tokens.length] = _newValue.a("0.0000");
			tokens = nts;
		}

		for (int i = 0; i < tokens.length; i++) {
			if (i > 0)
				result += ";";
			result += tokens[i];
		}
		return result;
	}

}
