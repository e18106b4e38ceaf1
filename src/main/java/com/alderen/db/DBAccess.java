/*
 * Stores and reads small local records through the database handle inherited from DBWrapper: RSVP
 * keys per event, sign-up keys, invoice numbers, saved PDF file URLs, pro-shop students and
 * pro-shop items chosen for students. Each store method builds ContentValues and inserts one row.
 * Each read runs a parameterised rawQuery and maps rows, by column position, into maps, lists or
 * ProShopStudent objects. Reads catch SQLException, print it and return whatever was collected, so
 * an empty result can mean either no rows or a failed query. Deletes and the size update return
 * the affected row count.
 */
package com.alderen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.alderen.model.MyRsvp;
import com.alderen.model.ProShopStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBAccess extends DBWrapper {

	public DBAccess(Context context) {
		super(context);
	}

	/**
	 * Inserts one row per call with the event and RSVP keys; getCurrentRSVP reads them back by
	 * event key.
	 */
	public long storeRSVP(MyRsvp myRsvp) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.RSVP_EVENT_KEY, myRsvp.getEventKey());
		values.put(DBHelper.RSVP_KEY, myRsvp.getRsvpKey());
		return database.insert("TBL_RSVP", null, values);
	}

	public long storeSignUpDataKey(String key) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.SIGN_UP_KEY, key);
		return database.insert("TBL_SIGN_UP_KEY", null, values);
	}

	/**
	 * The column name is written literally here, while getInvoiceNumber reads the value back by
	 * position 1 of SELECT *.
	 */
	public long storeInvoiceNumber(String invoice) {
		ContentValues values = new ContentValues();
		values.put("invoice_number", invoice);
		return database.insert("TBL_INVOICE_NUMBER", null, values);
	}

	public long storeProShopStudent(ProShopStudent proShopStudent) {
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.DEVICE_ID, proShopStudent.getDeviceId());
		cv.put(DBHelper.STUDENT_ID, proShopStudent.getStudentId());
		cv.put(DBHelper.FIRST_NAME, proShopStudent.getFirstName());
		cv.put(DBHelper.LAST_NAME, proShopStudent.getLastName());
		cv.put(DBHelper.EMAIL, proShopStudent.getEmail());
		cv.put(DBHelper.PHONE, proShopStudent.getPhone());
		cv.put(DBHelper.BELT, proShopStudent.getBelt());
		cv.put(DBHelper.SIZE, proShopStudent.getGearSize());
		return database.insert("TBL_PROSHOP_STUDENTS", null, cv);
	}

	/**
	 * Unlike storeProShopStudent, this row also carries the school id and the item's name,
	 * description, id and price. The readers below expect the school id at position 1 and the
	 * price at position 13 of SELECT *.
	 */
	public long storeProShopItemWithStudents(ProShopStudent proShopStudent) {
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.SCHOOL_ID, proShopStudent.getSchool_id());
		cv.put(DBHelper.DEVICE_ID, proShopStudent.getDeviceId());
		cv.put(DBHelper.STUDENT_ID, proShopStudent.getStudentId());
		cv.put(DBHelper.FIRST_NAME, proShopStudent.getFirstName());
		cv.put(DBHelper.LAST_NAME, proShopStudent.getLastName());
		cv.put(DBHelper.EMAIL, proShopStudent.getEmail());
		cv.put(DBHelper.PHONE, proShopStudent.getPhone());
		cv.put(DBHelper.BELT, proShopStudent.getBelt());
		cv.put(DBHelper.SIZE, proShopStudent.getGearSize());
		cv.put(DBHelper.ITEM_NAME, proShopStudent.getItemName());
		cv.put(DBHelper.ITEM_DESC, proShopStudent.getItemDesc());
		cv.put(DBHelper.ITEM_ID, proShopStudent.getProShopItemId());
		cv.put(DBHelper.ITEM_PRICE, proShopStudent.getPrice());
		return database.insert("TBL_PROSHOP_ITEM_WITH_STUDENTS", null, cv);
	}

	public long storePDFFile(String key, String url) {
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.FILE_KEY, key);
		cv.put(DBHelper.FILE_URL, url);
		return database.insert("TBL_LOCAL_PDF_FILES", null, cv);
	}

	/**
	 * SELECT * is read by position: column 1 becomes the map key and column 2 the value, so this
	 * depends on the table's column order and skips column 0. String.valueOf turns a null key into
	 * the text "null", which is then matched literally. No match gives an empty map.
	 */
	public HashMap<String, String> getLocalPDFFILE(String key) {
		HashMap<String, String> pdfFiles = new HashMap<String, String>();
		String query = "SELECT * FROM TBL_LOCAL_PDF_FILES"
				+ " WHERE file_key = ?";
		try {
			Cursor cur = database.rawQuery(query, new String[]{String.valueOf(key)});
			while (cur.moveToNext()) {
				pdfFiles.put(cur.getString(1), cur.getString(2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return pdfFiles;
	}

	/**
	 * The explicit column list fixes the positions: the row id at index 0 becomes the map key as
	 * text and rsvp_key at index 2 the value, so a row with id 7 and key k yields "7" mapped to k.
	 * The event_key at index 1 is selected but not read.
	 */
	public HashMap<String, String> getCurrentRSVP(String eventKey) {
		HashMap<String, String> Rsvps = new HashMap<String, String>();
		String query = "SELECT id, event_key, rsvp_key FROM TBL_RSVP"
				+ " WHERE event_key = ?";
		try {
			Cursor cur = database.rawQuery(query, new String[]{String.valueOf(eventKey)});
			while (cur.moveToNext()) {
				Rsvps.put(String.valueOf(cur.getInt(0)), cur.getString(2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Rsvps;
	}

	/**
	 * Returns every stored sign-up key in the order the query yields them, or an empty list when
	 * the table is empty.
	 */
	public List<String> getSignUpKeys() {
		List<String> keys = new ArrayList<>();
		String query = "SELECT sign_up_key FROM TBL_SIGN_UP_KEY";
		try {
			Cursor cur = database.rawQuery(query, null);
			while (cur.moveToNext()) {
				keys.add(cur.getString(0));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return keys;
	}

	/**
	 * Reads position 1 of SELECT *, which must be the invoice_number column written by
	 * storeInvoiceNumber.
	 */
	public List<String> getInvoiceNumber() {
		List<String> keys = new ArrayList<>();
		String query = "SELECT * FROM TBL_INVOICE_NUMBER";
		try {
			Cursor cur = database.rawQuery(query, null);
			while (cur.moveToNext()) {
				keys.add(cur.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return keys;
	}

	/**
	 * Positions 1 to 8 are read in the same order that storeProShopStudent puts its values. This
	 * matches only if the table defines its columns in that order after column 0. One new object
	 * is built per row.
	 */
	public List<ProShopStudent> getProShoStudents(String deviceId) {
		List<ProShopStudent> proShopStudents = new ArrayList<ProShopStudent>();
		String query = "SELECT * FROM TBL_PROSHOP_STUDENTS WHERE "
				+ DBHelper.DEVICE_ID + " = ?";
		try{
			Cursor cur = database.rawQuery(query, new String[]{String.valueOf(deviceId)});
			while (cur.moveToNext()) {
				ProShopStudent proShopStudent = new ProShopStudent();
				proShopStudent.setDeviceId(cur.getString(1));
				proShopStudent.setStudentId(cur.getString(2));		
				proShopStudent.setFirstName(cur.getString(3));
				proShopStudent.setLastName(cur.getString(4));
				proShopStudent.setEmail(cur.getString(5));
				proShopStudent.setPhone(cur.getString(6));
				proShopStudent.setBelt(cur.getString(7));
				proShopStudent.setGearSize(cur.getString(8));
				proShopStudents.add(proShopStudent);
			}
		}catch(SQLException e) {
			e.printStackTrace();
		}
		return proShopStudents;
	}
	
	/**
	 * Always returns an object, never null: with no matching row it is the freshly constructed,
	 * unfilled ProShopStudent. With several matches, each row overwrites the previous one, so the
	 * last row's values remain.
	 */
	public ProShopStudent getStudentWithItem(String studentId, String item_id) {
		ProShopStudent proShopStudent = new ProShopStudent();
		String query = "SELECT * FROM TBL_PROSHOP_ITEM_WITH_STUDENTS WHERE "
				+ DBHelper.STUDENT_ID + " = ? AND " + DBHelper.ITEM_ID + " = ?";
		try{
			Cursor cur = database.rawQuery(query, new String[]{String.valueOf(studentId), String.valueOf(item_id)});
			while (cur.moveToNext()) {
				proShopStudent.setSchool_id(cur.getString(1));
				proShopStudent.setDeviceId(cur.getString(2));
				proShopStudent.setStudentId(cur.getString(3));
				proShopStudent.setFirstName(cur.getString(4));
				proShopStudent.setLastName(cur.getString(5));
				proShopStudent.setEmail(cur.getString(6));
				proShopStudent.setPhone(cur.getString(7));
				proShopStudent.setBelt(cur.getString(8));
				proShopStudent.setGearSize(cur.getString(9));
				proShopStudent.setItemName(cur.getString(10));
				proShopStudent.setItemDesc(cur.getString(11));
				proShopStudent.setProShopItemId(cur.getString(12));
				proShopStudent.setPrice(cur.getDouble(13));
			}
		}catch(SQLException e) {
			e.printStackTrace();
		}
		return proShopStudent;
	}
	
	/**
	 * Uses the same position mapping as getStudentWithItem, but builds one object per row and
	 * filters by device and school only, so every item for every student on that device and school
	 * is returned.
	 */
	public List<ProShopStudent> getAllProShopItemWithStudents(String device_id, String school_id) {
		List<ProShopStudent> proShopStudents = new ArrayList<ProShopStudent>();
		String query = "SELECT * FROM TBL_PROSHOP_ITEM_WITH_STUDENTS WHERE "
				+ DBHelper.DEVICE_ID + " = ? AND " + DBHelper.SCHOOL_ID + " = ?";
		try{
			Cursor cur = database.rawQuery(query, new String[]{String.valueOf(device_id), String.valueOf(school_id)});
			while (cur.moveToNext()) {
				ProShopStudent proShopStudent = new ProShopStudent();				
				proShopStudent.setSchool_id(cur.getString(1));
				proShopStudent.setDeviceId(cur.getString(2));
				proShopStudent.setStudentId(cur.getString(3));		
				proShopStudent.setFirstName(cur.getString(4));
				proShopStudent.setLastName(cur.getString(5));
				proShopStudent.setEmail(cur.getString(6));
				proShopStudent.setPhone(cur.getString(7));
				proShopStudent.setBelt(cur.getString(8));
				proShopStudent.setGearSize(cur.getString(9));
				proShopStudent.setItemName(cur.getString(10));
				proShopStudent.setItemDesc(cur.getString(11));
				proShopStudent.setProShopItemId(cur.getString(12));
				proShopStudent.setPrice(cur.getDouble(13));
				proShopStudents.add(proShopStudent);
			}
		}catch(SQLException e) {
			e.printStackTrace();
		}
		return proShopStudents;
	}
	
	/**
	 * Narrows getAllProShopItemWithStudents to one item id; the three arguments bind to the
	 * placeholders in the order device, item, school.
	 */
	public List<ProShopStudent> getProShopItemWithStudents(String device_id, String item_id, String school_id) {
		List<ProShopStudent> proShopStudents = new ArrayList<ProShopStudent>();
		String query = "SELECT * FROM TBL_PROSHOP_ITEM_WITH_STUDENTS WHERE "
				+ DBHelper.DEVICE_ID + " = ? AND " + DBHelper.ITEM_ID + " = ? AND " + DBHelper.SCHOOL_ID + " = ?";
		try{
			Cursor cur = database.rawQuery(query, new String[]{String.valueOf(device_id), String.valueOf(item_id), String.valueOf(school_id)});
			while (cur.moveToNext()) {
				ProShopStudent proShopStudent = new ProShopStudent();	
				proShopStudent.setSchool_id(cur.getString(1));
				proShopStudent.setDeviceId(cur.getString(2));
				proShopStudent.setStudentId(cur.getString(3));		
				proShopStudent.setFirstName(cur.getString(4));
				proShopStudent.setLastName(cur.getString(5));
				proShopStudent.setEmail(cur.getString(6));
				proShopStudent.setPhone(cur.getString(7));
				proShopStudent.setBelt(cur.getString(8));
				proShopStudent.setGearSize(cur.getString(9));
				proShopStudent.setItemName(cur.getString(10));
				proShopStudent.setItemDesc(cur.getString(11));
				proShopStudent.setProShopItemId(cur.getString(12));
				proShopStudent.setPrice(cur.getDouble(13));
				proShopStudents.add(proShopStudent);
			}
		}catch(SQLException e) {
			e.printStackTrace();
		}
		return proShopStudents;
	}

	/**
	 * Passing null as the where clause deletes every row of TBL_RSVP, whatever the event, and
	 * returns how many were removed; other tables are untouched.
	 */
	public int deleteEntries() {
		return database.delete("TBL_RSVP", null, null);
	}
	
	/**
	 * Removes every student's row for this item in this school, whatever the device.
	 */
	public int deleteAllProShopItemWithStudents(String schoolId, String itemId) {
		return database.delete("TBL_PROSHOP_ITEM_WITH_STUDENTS", DBHelper.SCHOOL_ID + " = ? AND " + DBHelper.ITEM_ID + " = ?", new String[]{schoolId, itemId});
	}
	
	public int deleteProShopStudent(String studentId) {
		return database.delete("TBL_PROSHOP_STUDENTS", DBHelper.STUDENT_ID + " = ?", new String[]{studentId});
	}
	
	/**
	 * Matches on student and item only, so rows for that pair under any school or device are
	 * removed.
	 */
	public int deleteProShopItemWithStudents(String studentId, String itemId) {
		return database.delete("TBL_PROSHOP_ITEM_WITH_STUDENTS", DBHelper.STUDENT_ID + " = ? AND " + DBHelper.ITEM_ID + " = ?", new String[]{studentId, itemId});
	}
	
	/**
	 * Changes only the size column of rows for this student and item, across any school or device,
	 * and returns the number of rows changed. The parameter order puts size between the two keys,
	 * while the where arguments bind student first, then item.
	 */
	public int updateItemSize(String studentId, String size, String itemId) {
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.SIZE, size);		
		return database.update("TBL_PROSHOP_ITEM_WITH_STUDENTS", cv, DBHelper.STUDENT_ID + " = ? AND " + DBHelper.ITEM_ID + " = ?", new String [] {studentId, itemId});
	}
}
