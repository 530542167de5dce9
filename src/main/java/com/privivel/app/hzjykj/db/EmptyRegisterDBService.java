/*
 * Stores and looks up RegCar records in two tables: regcar, whose rows carry a job code, and car,
 * whose rows hold only cert, mobile and tare. save and saveCar insert rows. load and loadFromCar
 * return the first row whose cert matches exactly. loads returns every regcar row matching a LIKE
 * pattern, and delete removes one regcar row by id.
 */
package com.privivel.app.hzjykj.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privivel.app.hzjykj.domain.RegCar;

import java.util.ArrayList;
import java.util.List;

public class EmptyRegisterDBService {

    private DBOpenHelper dbHelper;

    public EmptyRegisterDBService(Context context) {
        dbHelper = new DBOpenHelper(context);
    }

    /**
     * 保存数据到待登记表
     *
     * @param regCar {@link RegCar}
     */
    public void save(RegCar regCar) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // id is left out so the autoincrement key assigns it.
        db.execSQL("insert into regcar (job_code, cert, mobile, tare) values (?,?,?,?)",
                new Object[]{regCar.getJobCode(), regCar.getCert(), regCar.getMobile(), regCar.getTare()});
    }

    /**
     * 保存数据到车身码车辆表
     *
     * @param regCar {@link RegCar}
     */
    public void saveCar(RegCar regCar) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into car (cert, mobile, tare) values (?,?,?)",
                new Object[]{regCar.getCert(), regCar.getMobile(), regCar.getTare()});
    }

    public RegCar loadFromCar(String licenseNumber) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cur = null;
        RegCar regCar = null;
        // Selecting null as job_code keeps the column order the same as in load, so the same
        // index-based mapping fills a RegCar whose job code is null.
        cur = db.rawQuery("select id,null as job_code,cert,mobile,tare from car where cert=?",
                new String[]{licenseNumber});
        try {
            // The body ends in break, so only the first matching row is read. The method returns
            // null when no row matches or reading fails.
            while (cur.moveToNext()) {
                regCar = new RegCar();
                regCar.setId(cur.getInt(0));
                regCar.setJobCode(cur.getString(1));
                regCar.setCert(cur.getString(2));
                regCar.setMobile(cur.getString(3));
                regCar.setTare(cur.getString(4));
                break;
            }
        } catch (Exception e) {
        } finally {
            cur.close();
        }
        return regCar;
    }

    /**
     * 删除一条记录
     *
     * @param id 记录id
     */
    public void delete(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Affects regcar only; rows written by saveCar are not touched.
        db.execSQL("delete from regcar where id=?", new Object[]{id});
    }

    public RegCar load(String licenseNumber) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cur = null;
        RegCar regCar = null;
        cur = db.rawQuery("select id,job_code,cert,mobile,tare from regcar where cert=?", new String[]{licenseNumber});
        try {
            while (cur.moveToNext()) {
                regCar = new RegCar();
                regCar.setId(cur.getInt(0));
                regCar.setJobCode(cur.getString(1));
                regCar.setCert(cur.getString(2));
                regCar.setMobile(cur.getString(3));
                regCar.setTare(cur.getString(4));
                break;
            }
        } catch (Exception e) {
        } finally {
            cur.close();
        }
        return regCar;
    }

    public List<RegCar> loads(String licenseNumber) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cur = null;
        List<RegCar> regCars = null;
        // The argument is the LIKE pattern itself, so callers must add any % or _ wildcards. A
        // plain value with no wildcards matches whole certs only, ignoring ASCII letter case.
        cur = db.rawQuery("select id,job_code,cert,mobile,tare from regcar where cert like ?",
                new String[]{licenseNumber});
        try {
            // Gives an empty list when nothing matches. Rows read before an exception stay in the
            // returned list.
            if (null != cur) {
                regCars = new ArrayList<>();
                while (cur.moveToNext()) {
                    RegCar regCar = new RegCar();
                    regCar.setId(cur.getInt(0));
                    regCar.setJobCode(cur.getString(1));
                    regCar.setCert(cur.getString(2));
                    regCar.setMobile(cur.getString(3));
                    regCar.setTare(cur.getString(4));
                    regCars.add(regCar);
                }
            }
        } catch (Exception e) {
        } finally {
            cur.close();
        }
        return regCars;
    }
}
