/*
 * Formats a millisecond epoch timestamp string as dd/MM/yyyy HH:mm:ss in the default time zone,
 * optionally shifted five hours back; any failure yields an empty string.
 */
package com.ec.kimersoft.secureapp.Class;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TimeStampToDateTime {
    public static String Converter(String time_stamp,Boolean operacion){
        String fecha;
        try
        {
                Long timestamp = Long.parseLong(time_stamp);
                Date date = new Date(timestamp);
                if(operacion)
                {
                    // Date is lenient, so 03:00 becomes 22:00 of the previous day.
                    date.setHours(date.getHours() - 5);//resta 5 horas a la fecha
                }
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm:ss");
                fecha = sdf.format(date);

        }catch (Exception e)
        {
            fecha="";
        }
        return fecha;
    }
}
