/*
 * Provides one shared data-access object over ORMLite DAOs supplied by a DatabaseHelper, for
 * scanned codes, loyalty cards, members, alerts, companies, deals and deal statuses. init must run
 * before getInstance returns anything but null; the static saveCode calls init itself. Most
 * methods catch SQLException, print it and fall back to -1 for counts or null for lists and
 * lookups, so callers see a failure only as those values. The add-or-update methods share one
 * pattern: find a row by a secondary id column and copy its local key onto the incoming object,
 * else find one by local key and update it, else create a new row. saveCode classifies raw scan
 * text into a type id, marks priority, stores the code and reports the scan to two analytics
 * helpers.
 */
package com.garvofen.flashcode.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.db.CompanyItem;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.entity.db.DealStatusItem;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.entity.db.MemberItem;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;
import com.garvofen.flashcode.utils.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class DatabaseManager {

	/**
	 * Holds the single shared instance; it stays null until init runs, so getInstance called
	 * earlier returns null.
	 */
	private static DatabaseManager instance;
	/**
	 * Built once, in the constructor, from the context given to the first init call; every DAO,
	 * the file import and cleanDb come from it.
	 */
	private DatabaseHelper helper;

	/**
	 * Only the first call creates the instance; later calls, even with another Context, keep the
	 * helper built the first time.
	 */
	public static void init(Context ctx) {
		if (null == instance) {
			instance = new DatabaseManager(ctx);
		}
	}

	public static DatabaseManager getInstance() {
		return instance;
	}

	private DatabaseManager(Context ctx) {
		helper = new DatabaseHelper(ctx);
	}

	private DatabaseHelper getHelper() {
		return helper;
	}

	/**
	 * Passes straight to the helper and returns its count; unlike the SQL methods here, an
	 * IOException is not caught and reaches the caller.
	 */
	public int insertFromFile(Context context, int fileId) throws IOException {
		return getHelper().insertFromFile(context, fileId);
	}

	/**
	 * Counts codes of one type whose status is not "off"; returns -1 if the query fails, and the
	 * long count is narrowed to int.
	 */
	public int countCodesByType(int type) {
		long countOf = -1;
		try {
			Dao<CodeItem, Integer> codeDao = getHelper().getCodeItemDao();
			QueryBuilder<CodeItem, Integer> codeQb = codeDao.queryBuilder();
			// The count flag is needed because Dao.countOf(PreparedQuery) accepts only a query
			// prepared as a count.
			codeQb = codeQb.setCountOf(true);
			Where<CodeItem, Integer> where = codeQb.where();
			// Under SQL comparison rules, rows whose _status is NULL also fail the "not equal to
			// off" test and are not counted.
			countOf = codeDao.countOf(where.eq("_type", type).and().ne("_status", "off")
					.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (int) countOf;
	}

	/**
	 * Counts every favourite whatever its status, unlike countCodesByType, which skips codes
	 * marked "off".
	 */
	public int countFavoriteCodes() {
		long countOf = -1;
		try {
			Dao<CodeItem, Integer> codeDao = getHelper().getCodeItemDao();
			QueryBuilder<CodeItem, Integer> codeQb = codeDao.queryBuilder();
			codeQb = codeQb.setCountOf(true);
			Where<CodeItem, Integer> where = codeQb.where();
			countOf = codeDao.countOf(where.eq("_isFavourite", true).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (int) countOf;
	}

	/**
	 * Counts codes flagged as created by the app, with no status filter; -1 on failure.
	 */
	public int countCreatedCodes() {
		long countOf = -1;
		try {
			Dao<CodeItem, Integer> codeDao = getHelper().getCodeItemDao();
			QueryBuilder<CodeItem, Integer> codeQb = codeDao.queryBuilder();
			codeQb = codeQb.setCountOf(true);
			Where<CodeItem, Integer> where = codeQb.where();
			countOf = codeDao.countOf(where.eq("_isCreatedByApp", true).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (int) countOf;
	}

	/**
	 * Counts every code row, including those with status "off"; -1 on failure.
	 */
	public int countAllCodes() {
		long countOf = -1;
		try {
            countOf = getHelper().getCodeItemDao().countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (int) countOf;
	}

	/**
	 * Uses the same filter as countCodesByType, so the list length equals that count when both
	 * succeed; returns an empty list when nothing matches and null only when the query fails.
	 */
	public List<CodeItem> getCodesByType(final int type) {
		List<CodeItem> codes = null;
		try {
			QueryBuilder<CodeItem, Integer> qb = getHelper().getCodeItemDao().queryBuilder();
			// Favourites come first, then priority codes, then the newest by _date; the clause is
			// passed as raw SQL, so the column names must match the table.
			qb.orderByRaw("_isFavourite DESC, _hasPriority DESC, _date DESC");
			Where<CodeItem, Integer> where = qb.where();
			where.eq("_type", type).and().ne("_status", "off");
			codes = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return codes;
	}

	/**
	 * Returns app-created codes in the same order as getCodesByType, without excluding status
	 * "off"; null on failure.
	 */
	public List<CodeItem> getCreatedCodes() {
		List<CodeItem> codes = null;
		try {
			QueryBuilder<CodeItem, Integer> qb = getHelper().getCodeItemDao().queryBuilder();
			qb.orderByRaw("_isFavourite DESC, _hasPriority DESC, _date DESC");
			Where<CodeItem, Integer> where = qb.where();
			where.eq("_isCreatedByApp", true);
			codes = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return codes;
	}

	public List<CodeItem> getFavouriteCodes() {
		List<CodeItem> codes = null;
		try {
			QueryBuilder<CodeItem, Integer> qb = getHelper().getCodeItemDao().queryBuilder();
			// Every row here is a favourite, so ordering starts at priority and then newest date.
			qb.orderByRaw("_hasPriority DESC, _date DESC");
			Where<CodeItem, Integer> where = qb.where();
			where.eq("_isFavourite", true);
			codes = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return codes;
	}

	/**
	 * Returns every code, favourites first, then priority, then newest; null on failure.
	 */
	public List<CodeItem> getAllCodes() {
		List<CodeItem> codes = null;
		try {
			QueryBuilder<CodeItem, Integer> qb = getHelper().getCodeItemDao().queryBuilder();
			qb.orderByRaw("_isFavourite DESC, _hasPriority DESC, _date DESC");
			codes = qb.query();
			return codes;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return codes;
	}

	/**
	 * With a non-empty cc2 only companies with that _cc2 value are returned; null or "" returns
	 * all companies; both branches sort by _company ascending.
	 */
	public List<CompanyItem> getAllCompanies(String cc2) {
		List<CompanyItem> companies = null;
		try {
			if (!TextUtils.isEmpty(cc2)) {
				QueryBuilder<CompanyItem, Integer> qb = getHelper().getCompanyDao().queryBuilder();
				qb.orderBy("_company", true);
				Where<CompanyItem, Integer> where = qb.where();
				where.eq("_cc2", cc2);
				companies = qb.query();
			} else {
				QueryBuilder<CompanyItem, Integer> qb = getHelper().getCompanyDao().queryBuilder();
				qb.orderBy("_company", true);
				companies = qb.query();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return companies;
	}

	/**
	 * Counts every company row; -1 on failure.
	 */
	public int countAllCompanies() {
		long countOf = -1;
		try {
			countOf = getHelper().getCompanyDao().countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (int) countOf;
	}

	/**
	 * The id is a bound parameter; every row with that _idScan is deleted, and nothing happens
	 * when none match.
	 */
	public void removeCodeFromIdScan(String idScan) {
		try {
			getHelper().getCodeItemDao().executeRaw("delete from codeitem where _idScan=?", idScan);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the row whose _codeId equals the given int; the number is written into the statement
	 * text.
	 */
	public void removeCodeFromLocalId(int idCode) {
		try {
			getHelper().getCodeItemDao().executeRaw("delete from codeitem where _codeId="+idCode);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up by the entity's primary key; ORMLite's queryForId gives null when no row has that
	 * id, and null is also returned on failure.
	 */
	public CodeItem getCodeById(int id) {
		CodeItem codeItem = null;
		try {
			codeItem = getHelper().getCodeItemDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return codeItem;
	}

	/**
	 * Deletes every code row whose type and content both equal this code's, including a stored
	 * copy of this code itself; the type is written into the SQL and the content is bound.
	 */
	private void deleteDups(CodeItem code) {
		try {
			String sql = "delete from codeitem where _type=" + code.getType() + " and _content=?";
			getHelper().getCodeItemDao().executeRaw(sql, code.getContent());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts only the content from HTML, never the title, then updates the stored row with the
	 * same primary key; no row is created when none matches.
	 */
	public void updateCode(CodeItem code) {
		try {
			if (!TextUtils.isEmpty(code.getContent()))
				code.setContent(StringUtils.fromHtml(code.getContent()));
			getHelper().getCodeItemDao().update(code);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addOrUpdateCode(CodeItem code) {
		addOrUpdateCode(code, true);
	}

	/**
	 * Example: an incoming code with _idScan "x" and codeId 0, where the stored row with _idScan
	 * "x" has codeId 7, gets codeId 7 and that row is updated; with no _idScan match and codeId 0
	 * a new row is created.
	 */
	public void addOrUpdateCode(CodeItem code, boolean convertHtml) {
		try {

			// convert HTML to text only when requested and the field is not empty
			if (!TextUtils.isEmpty(code.getContent()) && convertHtml)
				code.setContent(StringUtils.fromHtml(code.getContent()));
			if(!TextUtils.isEmpty(code.getTitle()) && convertHtml)
				code.setTitle(StringUtils.fromHtml(code.getTitle()));
			Dao<CodeItem, Integer> dao = getHelper().getCodeItemDao();
			List<CodeItem> list = null;
			// A missing or empty _idScan skips this lookup, so such codes can only be matched by
			// _codeId below.
			if (!TextUtils.isEmpty(code.getIdScan())) {
				list = getHelper().getCodeItemDao().queryForEq("_idScan", code.getIdScan());
			}

			if (null != list && list.size() > 0) {
				// Copying the stored _codeId makes the update land on the row that was found, not
				// on whatever local id the incoming object carried.
				code.setCodeId(list.get(0).getCodeId());
				dao.update(code);
			} else {
				// A codeId of 0 or below is treated as never stored; list then stays null, or
				// stays the empty result of the _idScan lookup, and the code is created.
				if (code.getCodeId() > 0) {
					list = getHelper().getCodeItemDao().queryForEq("_codeId", code.getCodeId());
				}

				if (null != list && list.size() > 0) {
					dao.update(code);
				} else {
					dao.create(code);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns codes whose _idScan is NULL; an empty-string _idScan does not count as unlinked
	 * here.
	 */
	public List<CodeItem> getNonLinkedCodes() {
		List<CodeItem> nonLinked = null;
		try {
			QueryBuilder<CodeItem, Integer> qb = getHelper().getCodeItemDao().queryBuilder();
			Where<CodeItem, Integer> where = qb.where();
			where.isNull("_idScan");
			nonLinked = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nonLinked;
	}

	/**
	 * Returns codes whose synced column is false; null on failure.
	 */
	public List<CodeItem> getNonSyncedCodes() {
		List<CodeItem> notSynced = null;
		try {
			QueryBuilder<CodeItem, Integer> qb = getHelper().getCodeItemDao().queryBuilder();
			Where<CodeItem, Integer> where = qb.where();
			where.eq("synced", false);
			notSynced = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return notSynced;
	}

	/**
	 * Both format and data must be non-null, since matches is called on each; the new code is
	 * dated now in milliseconds and starts with status "on".
	 */
	public static CodeItem saveCode(Context context, String format, String data) {
		CodeItem code = new CodeItem();
		code.setContent(data);
		code.setFormat(format);
		code.setDate (System.currentTimeMillis());
		code.setStatus("on");

		Log.d ("WIFIII", "saveCode fct");

		// type ids: 0 barcode, 1 url, 2 phone, 3 sms, 4 text, 5 geo, 6 email, 7 event, 8 vcard, 9 wifi
		if (format.matches("EAN|UPC|1D|BARCODE_1D")) {
			code.setType(0);
			// Only barcodes get a fixed placeholder title at this point; the other types leave the
			// title unset.
			code.setTitle("Scan en cours...");

		} else if (
			URLUtil.isValidUrl(data) ||
			data.matches("^\\d*") ||
			data.trim().startsWith("www.") ||
			data.trim().startsWith("urlto::") ||
			data.matches("(?i)^(.|\\s)*://(.|\\s)*")
		) {
			code.setType(1);
		} else if (data.matches("(?i)^tel:(.|\\s)*")) {
			code.setType(2);
		} else if (data.matches("(?i)^sms(|to):(.|\\s)*")) {
			// The "(|to)" group accepts both "sms:" and "smsto:" prefixes, and (?i) makes "SMSTO:"
			// match too.
			code.setType(3);
		} else if (data.matches("(?i)^begin:vcard(.|\\s)*")) {
			code.setType(8);
		} else if (data.matches("(?i)^begin:vevent(.|\\s)*")) {
			code.setType(7);
		} else if (data.matches("(?i)^mailto:(.|\\s)*")) {
            code.setType(6);
		} else if (data.matches("(?i)^geo:(.|\\s)*")) {
            code.setType(5);
        } else if (data.matches("(?i)^wifi:(.|\\s)*")) {
            code.setType(9);
		} else {
			// Text that fits none of the patterns, such as "hello", is stored as type 4.
			code.setType(4);
		}

		Log.d("DEBUG_SCAN", "type: " + code.getType());

		if (data.matches("(?i)(http(s|)://|)(www.|)(8.scanhost.example|shortlink.example)(/|).*")) {
			code.hasPriority(true);
		} else {
			code.hasPriority(false);
		}


		// saveCode is static, so it creates the instance here when it does not exist yet, using
		// this context.
		init(context);
		// convertHtml is false, so the scanned text is stored exactly as read, without HTML
		// conversion.
		DatabaseManager.getInstance().addOrUpdateCode(code, false);

        // Format and type id, as a string, go to both analytics helpers only after the store
        // attempt; a failed store is still reported.
        FAAnalytics.logScanUseScanner(code.getFormat(), code.getType() + "");
        GAAnalytics.trackScan(code.getFormat(), code.getType() + "");

		// The same object is returned whether or not the database write succeeded.
		return code;
	}


    //****** Fidelity Cards Management ******//
    public int countFidelityCard() {
        // Counts loyalty cards whose status is not "off" (NULL status also excluded); -1 on
        // failure.
        long countOf = -1;
        try {
            Dao<FidelityCardItem, Integer> dao = getHelper().getFidelityCardItemDao();
            QueryBuilder<FidelityCardItem, Integer> qb = dao.queryBuilder();
            qb = qb.setCountOf(true);
            Where<FidelityCardItem, Integer> where = qb.where();
            countOf = dao.countOf(where.ne("_status", "off").prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (int) countOf;
    }

    /**
     * Returns cards not marked "off", sorted by _company ascending; null on failure.
     */
    public List<FidelityCardItem> getAllFidelityCard() {
        List<FidelityCardItem> fidelityCardItems = null;
        try {
            QueryBuilder<FidelityCardItem, Integer> qb = getHelper().getFidelityCardItemDao().queryBuilder();
            qb.orderBy("_company", true);
            Where<FidelityCardItem, Integer> where = qb.where();
            where.ne("_status", "off");
            fidelityCardItems = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fidelityCardItems;
    }

    public FidelityCardItem getFidelityCardById(int id) {
        FidelityCardItem fidelityCardItem = null;
        try {
            fidelityCardItem = getHelper().getFidelityCardItemDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fidelityCardItem;
    }

    /**
     * Creates a new row without checking for an existing card with the same ids.
     */
    public void addFidelityCard(FidelityCardItem fidelityCardItem) {
        try {
            getHelper().getFidelityCardItemDao().create(fidelityCardItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches first on _idLoyaltyCard, copying the stored _codeId, then on _codeId, otherwise
     * creates; unlike the code version, the _codeId lookup runs even for 0. The return value is
     * null on every path.
     */
    public Dao.CreateOrUpdateStatus addOrUpdateFidelityCard(FidelityCardItem fidelityCardItem) {
        try {
            Dao<FidelityCardItem, Integer> dao = getHelper().getFidelityCardItemDao();

            List<FidelityCardItem> list = dao.queryForEq("_idLoyaltyCard", fidelityCardItem.getIdLoyaltyCard());

            if (list.size() > 0) {
                fidelityCardItem.setCodeId(list.get(0).getCodeId());
                dao.update(fidelityCardItem);
            } else {
                List<FidelityCardItem> listFC = dao.queryForEq("_codeId", fidelityCardItem.getCodeId());

                if (listFC.size() > 0) {
                    dao.update(fidelityCardItem);
                } else {
                    dao.create(fidelityCardItem);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns cards whose _idLoyaltyCard is NULL.
     */
    public List<FidelityCardItem> getNonLinkedCards() {
        List<FidelityCardItem> nonLinked = null;
        try {
            QueryBuilder<FidelityCardItem, Integer> qb = getHelper().getFidelityCardItemDao().queryBuilder();
            Where<FidelityCardItem, Integer> where = qb.where();
            where.isNull("_idLoyaltyCard");
            nonLinked = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nonLinked;
    }

    /**
     * Returns cards whose synced column is false; null on failure.
     */
    public List<FidelityCardItem> getNonSyncedCards() {
        List<FidelityCardItem> notSynced = null;
        try {
            QueryBuilder<FidelityCardItem, Integer> qb = getHelper().getFidelityCardItemDao().queryBuilder();
            Where<FidelityCardItem, Integer> where = qb.where();
            where.eq("synced", false);
            notSynced = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notSynced;
    }

    /**
     * Deletes the card whose _codeId equals the given int.
     */
    public void removeCardFromLocalId(int idCard) {
        try {
            getHelper().getFidelityCardItemDao().executeRaw("delete from fidelitycarditem where _codeId="+idCard);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every card with that _idLoyaltyCard.
     */
    public void removeCardFromIdLoyaltyCard(int idLoyaltyCard) {
        try {
            getHelper().getFidelityCardItemDao().executeRaw("delete from fidelitycarditem where _idLoyaltyCard="+idLoyaltyCard);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //****** Members Management ******//
    public Dao.CreateOrUpdateStatus addOrUpdateMember(MemberItem memberItem) {
        // Matches only on idMember; a hit copies the stored id so the update replaces that row,
        // otherwise a new member is created. Returns null on every path.
        try {
            Dao<MemberItem, Integer> dao = getHelper().getMemberDao();

            List<MemberItem> list = dao.queryForEq("idMember", memberItem.getIdMember());

            if (list.size() > 0) {
                memberItem.setId(list.get(0).getId());
                dao.update(memberItem);
            } else {
                dao.create(memberItem);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first member with exactly this token, or null when none matches or the query
     * fails.
     */
    public MemberItem getMemberByAuthenticationToken(String authenticationToken) {
        MemberItem memberItem = null;
        try {
            Dao<MemberItem, Integer> dao = getHelper().getMemberDao();

            memberItem = dao.queryBuilder().where().eq("authenticationToken", authenticationToken).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return memberItem;
    }

    // ****** Alert Management ******//
    public Dao.CreateOrUpdateStatus addOrUpdateAlert(AlertItem alertItem) {
        // Matches on _idDeviceAlert, copying the stored _alertId, then on _alertId, otherwise
        // creates; returns null on every path.
        try {
            Dao<AlertItem, Integer> dao = getHelper().getAlertDao();

            List<AlertItem> list = dao.queryForEq("_idDeviceAlert", alertItem.getIdDeviceAlert());

            if (list.size() > 0) {
                alertItem.setAlertId(list.get(0).getAlertId());
                dao.update(alertItem);
            } else {
                List<AlertItem> listAlerts = dao.queryForEq("_alertId", alertItem.getAlertId());

                if (listAlerts.size() > 0) {
                    dao.update(alertItem);
                } else {
                    dao.create(alertItem);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike addOrUpdateAlert, this relies on ORMLite createOrUpdate keyed by the primary id, and
     * returns its status, or null on failure.
     */
    public Dao.CreateOrUpdateStatus addAlert(AlertItem alertItem) {
        try {
            Dao<AlertItem, Integer> dao = getHelper().getAlertDao();

            return dao.createOrUpdate(alertItem);
        } catch (SQLException e) {
            e.printStackTrace();
          return null;
        }
    }

    /**
     * Exact match on _codeContent; the first row found is returned, or null.
     */
    public AlertItem getAlertByCodeContent(String codeContent) {
        AlertItem alert = null;
        try {
            Dao<AlertItem, Integer> dao = getHelper().getAlertDao();

            alert = dao.queryBuilder().where().eq("_codeContent", codeContent).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return alert;
    }

    public AlertItem getAlertById(int alertId){
        AlertItem alertItem = null;
        try {
            alertItem = getHelper().getAlertDao().queryForId(alertId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return alertItem;
    }

    /**
     * The id is bound as a parameter; all alerts with that _idDeviceAlert are deleted.
     */
    public void removeAlertFromIdDeviceAlert(String idDeviceAlert) {
        try {
            getHelper().getAlertDao().executeRaw("delete from alertitem where _idDeviceAlert=?", idDeviceAlert);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the alert whose _alertId equals the given int.
     */
    public void removeAlertFromLocalId(int idAlert) {
        try {
            getHelper().getAlertDao().executeRaw("delete from alertitem where _alertId="+idAlert);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes exactly the rows that getNonLinkedAlerts returns.
     */
    public void removeNonLinkedAlerts() {
        try {
            getHelper().getAlertDao().executeRaw("delete from alertitem where _idDeviceAlert is null ");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<AlertItem> getNonLinkedAlerts() {
        List<AlertItem> nonLinkedAlerts = null;
        try {
            QueryBuilder<AlertItem, Integer> qb = getHelper().getAlertDao().queryBuilder();
            Where<AlertItem, Integer> where = qb.where();
            where.isNull("_idDeviceAlert");
            nonLinkedAlerts = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nonLinkedAlerts;
    }

    /**
     * Returns alerts whose synced column is false; null on failure.
     */
    public List<AlertItem> getNonSyncedAlerts(){
        List<AlertItem> notSyncedAlerts = null;
        try {
            QueryBuilder<AlertItem, Integer> qb = getHelper().getAlertDao().queryBuilder();
            Where<AlertItem, Integer> where = qb.where();
            where.eq("synced", false);
            notSyncedAlerts = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notSyncedAlerts;
    }

    // ****** Company Management ******//
    public void addOrUpdateCompany(CompanyItem companyItem) {
        // Same three-step upsert as addOrUpdateCode: by _idCompany when non-empty, then by id when
        // above 0, otherwise create.
        try {
            Dao<CompanyItem, Integer> dao = getHelper().getCompanyDao();

            List<CompanyItem> list = null;

            if (!TextUtils.isEmpty(companyItem.getIdCompany())) {
                list = getHelper().getCompanyDao().queryForEq("_idCompany", companyItem.getIdCompany());
            }

            if(null != list && list.size() > 0) {
                companyItem.setId(list.get(0).getId());
                dao.update(companyItem);
            } else {
                if (companyItem.getId() > 0) {
                    list = getHelper().getCompanyDao().queryForEq("id", companyItem.getId());
                }

                if (null != list && list.size() > 0) {
                    dao.update(companyItem);
                } else {
                    dao.create(companyItem);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first company with that _idCompany, or null when none or on failure.
     */
    public CompanyItem getCompanyByCompanyId (String idCompany){
        CompanyItem company = null;

        try {
            List<CompanyItem> companyItems = getHelper().getCompanyDao().queryForEq("_idCompany", idCompany);
            if(null!=companyItems && companyItems.size()>0){
                company = companyItems.get(0);
            }
        } catch (SQLException e){
            e.printStackTrace();

        }
        return company;
    }

    // ****** DEALS ******//
    public List<DealItem> getAllDeals() {
        // The DAO is fetched outside the try block; only the query itself is guarded.
        Dao<DealItem, Integer> dealDao = getHelper().getDealDao();

        List<DealItem> deals = null;
        try {
            QueryBuilder<DealItem, Integer> qb = dealDao.queryBuilder();
            // Unused deals sort before used ones (assuming false sorts before true), then the
            // earliest endDate comes first.
            qb.orderBy("alreadyUsed", true).orderBy("endDate", true);
            Where<DealItem, Integer> where = qb.where();
            where.ne("status", "off").and().ne("dealExpired", "yes");
            deals = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deals;
    }

    /**
     * Matches on idDeal when above 0, then on id when above 0, otherwise creates.
     */
    public void addOrUpdateDeal(DealItem dealItem) {
        try {
            Dao<DealItem, Integer> dao = getHelper().getDealDao();

            List<DealItem> list = null;

            if (dealItem.getIdDeal() > 0) {
                list = getHelper().getDealDao().queryForEq("idDeal", dealItem.getIdDeal());
            }

            if(null != list && list.size() > 0) {
                dealItem.setId(list.get(0).getId());
                dao.update(dealItem);
            } else {
                if (dealItem.getId() > 0) {
                    list = getHelper().getDealDao().queryForEq("id", dealItem.getId());
                }

                if (null != list && list.size() > 0) {
                    dao.update(dealItem);
                } else {
                    dao.create(dealItem);
                    // Only newly created deals raise the app's count of deals to notify; updates
                    // leave it unchanged.
                    FlashCodeApp.getInstance().increaseNumberOfDealToNotify();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ****** DEAL STATUS ******//
    public List<DealStatusItem> getAllDealStatus() {
        // Returns every deal status row with no filter or ordering; null on failure.
        Dao<DealStatusItem, Integer> dao = getHelper().getDealStatusDao();

        List<DealStatusItem> dealStatusList = null;
        try {
            QueryBuilder<DealStatusItem, Integer> qb = dao.queryBuilder();
            dealStatusList = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dealStatusList;
    }

    /**
     * Only a positive externalId is looked up; 0 or less always creates a new row.
     */
    public void addOrUpdateDealStatus(DealStatusItem dealStatusItem) {
        try {
            Dao<DealStatusItem, Integer> dao = getHelper().getDealStatusDao();

            List<DealStatusItem> list = null;

            if (dealStatusItem.getExternalId() > 0) {
                list = getHelper().getDealStatusDao().queryForEq("externalId", dealStatusItem.getExternalId());
            }

            if(null != list && list.size() > 0) {
                DealStatusItem item = list.get(0);
                // On a match only the status label is copied onto the stored row; the incoming
                // object's other fields are not written.
                item.setStatusLabel(dealStatusItem.getStatusLabel());
                dao.update(item);
            } else {
                dao.create(dealStatusItem);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by primary key, whereas getDealByIdDeal searches the idDeal column.
     */
    public DealItem getDealById(int idDeal) {
        DealItem dealItem = null;
        try {
            dealItem = getHelper().getDealDao().queryForId(idDeal);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dealItem;
    }

    /**
     * Returns the first deal with that idDeal, or null.
     */
    public DealItem getDealByIdDeal(int idDeal) {
        DealItem deal = null;
        try {
            List<DealItem> dealItems = getHelper().getDealDao().queryForEq("idDeal", idDeal);
            if(null!=dealItems && dealItems.size()>0){
                deal = dealItems.get(0);
            }
        } catch (SQLException e){
            e.printStackTrace();
        }
        return deal;
    }

    /**
     * Gives the label of the first status row with that idDeal, or null when there is none or on
     * failure.
     */
    public String getDealStatusByIdDeal(int idDeal) {
        String dealStatus = null;
        try {
            List<DealStatusItem> dealStatusItems = getHelper().getDealStatusDao().queryForEq("idDeal", idDeal);
            if(null != dealStatusItems && dealStatusItems.size() > 0 && dealStatusItems.get(0) != null){
                dealStatus = dealStatusItems.get(0).getStatusLabel();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dealStatus;
    }

    /**
     * Returns the first deal with that externalId, or null.
     */
    public DealItem getDealByExternalId(int externalId) {
        DealItem deal = null;
        try {
            List<DealItem> dealItems = getHelper().getDealDao().queryForEq("externalId", externalId);
            if(null!=dealItems && dealItems.size()>0){
                deal = dealItems.get(0);
            }
        } catch (SQLException e){
            e.printStackTrace();
        }
        return deal;
    }

    /**
     * Keeps only deals whose idDeal is listed: with [3, 5], deals with idDeal 1 and 4 are deleted.
     */
    public void removeDealNotIn(List<Integer> dealIds) {
        try {
            Dao<DealItem, Integer> dao = getHelper().getDealDao();
            DeleteBuilder<DealItem, Integer> deleteBuilder = dao.deleteBuilder();
            Where<DealItem, Integer> where = deleteBuilder.where();
            where.notIn("idDeal", dealIds);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only status rows whose externalId is in the list and deletes the rest.
     */
    public void removeDealStatusNotIn(List<Integer> statusIds) {
        try {
            Dao<DealStatusItem, Integer> dao = getHelper().getDealStatusDao();
            DeleteBuilder<DealStatusItem, Integer> deleteBuilder = dao.deleteBuilder();
            Where<DealStatusItem, Integer> where = deleteBuilder.where();
            where.notIn("externalId", statusIds);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes to the helper; no SQLException is caught here.
     */
    public void cleanDb(){
        getHelper().cleanDb();
    }
}
