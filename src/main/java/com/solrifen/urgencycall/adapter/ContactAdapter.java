/*
 * List adapter for Contact rows. getView inflates a row only when none is recycled and stores a
 * RequestItemHolder as its tag. bindView then fills in the name, the last date and the status
 * text. The status and ctype choose, through updateButtons, whether the agree and refuse region or
 * the delete button and description show. Clicks go to the OnItemActionListener with index 0. The
 * static helpers turn a Date into a Time and format it as relative text such as just now, minutes
 * ago, today, yesterday or a month and day.
 */
package com.solrifen.urgencycall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import com.ecguard.soscall.R;
import com.solrifen.dao.Contact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ContactAdapter extends BaseArrayAdapter<Contact> {

    /**
     * Same object as the inherited listener. The click handlers read this field and do nothing
     * when it is null.
     */
    OnItemActionListener itemActionListener;

    /**
     * Shared by every instance and used for the clock part in 24-hour form, so 2:05 pm prints as
     * 14:05.
     */
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


    public ContactAdapter( Context context, int resource, List<Contact> objects,
            OnItemActionListener onItemActionListener ) {
        super( context, resource, objects,onItemActionListener );
        this.itemActionListener = onItemActionListener;
    }

    /**
     * Passing true makes Time ignore its daylight-saving flag when converting.
     */
    public static long toMillis( Time time ) {
        return time.toMillis( true );
    }

    /**
     * A null argument counts as 0 ms. The difference is absolute and truncated to whole seconds,
     * so argument order doesn't matter: times 90,500 ms apart give 90.
     */
    public static long elapsedSeconds( Time earlier, Time later ) {
        long m1 = earlier != null ? toMillis( earlier ) : 0;
        long m2 = later != null ? toMillis( later ) : 0;

        return Math.abs( m1 - m2 ) / 1000;
    }

    public static Time now() {
        Time t = new Time();
        t.setToNow();

        return t;
    }

    public static Time timeFromMillis( long millis ) {
        Time t = new Time();
        t.set( millis );

        return t;
    }

    public static Time timeFromDate( Date date ) {
        return timeFromMillis( date.getTime() );
    }

    /**
     * Returns an empty string when context or time is null. Otherwise the buckets are tested in
     * order: under 60 s, under 30 minutes, same calendar day as now, the calendar day of now minus
     * 24 hours, and then older dates.
     */
    public static String formatTime( Context context, Time time,
            boolean includeTime ) {
        String result = "";

        if ( context != null && time != null ) {
            Time now = now();
            // The difference is absolute, so a time up to 30 minutes in the future also shows as
            // just now or minutes ago.
            long diffSeconds = elapsedSeconds( now, time );
            Date d = new Date( toMillis( time ) );

            String[] months = null;

            // For dates that are within the last 30 minutes, we'll display
            // the elapsed time
            if ( diffSeconds < 60 ) {
                // Less than a minute ago
                result = context.getString( R.string.date_just_now );
            } else if ( diffSeconds < 1800 ) {
                // Fewer than 30 minutes ago
                result = ( diffSeconds / 60 )
                        + context.getString( R.string.date_min_ago );
            } else if ( time.year == now.year && time.month == now.month
                    && time.monthDay == now.monthDay ) {
                // Today, optionally with the time
                if ( includeTime ) {
                    String clock = timeFormat.format( d );
                    result = context.getString( R.string.date_today ) + " "
                            + clock;
                } else {
                    result = context.getString( R.string.date_today );
                }
            } else {
                // Matched by year, month and day fields, so a time early in the previous calendar
                // day counts as yesterday even when it is more than 24 hours old.
                Time yesterday = yesterday();
                if ( time.year == yesterday.year
                        && time.month == yesterday.month
                        && time.monthDay == yesterday.monthDay ) {
                    if ( includeTime ) {
                        String clock = timeFormat.format( d );
                        result = context.getString( R.string.date_yesterday ) + " "
                                + clock;
                    } else {
                        result = context.getString( R.string.date_yesterday );
                    }
                }
                // Older dates: month and day, plus the year when not this year
                else {
                    // Indexed by time.month, which Time keeps zero-based, so the array needs
                    // twelve entries starting with January.
                    months = context.getResources().getStringArray(
                            R.array.date_months );

                    if ( time.year == now.year ) {
                        String day = "" + time.monthDay;
                        result = context
                                .getResources()
                                .getString( R.string.date_short_format,
                                        months[time.month], day );

                        if ( includeTime ) {
                            String clock = timeFormat.format( d );
                            result = result + " " + clock;
                        }
                    } else {
                        // The modulo keeps two digits without zero padding, so a year ending in 05
                        // is passed as 5.
                        String year = "" + ( time.year % 100 );
                        String day = "" + time.monthDay;

                        result = context
                                .getResources()
                                .getString( R.string.date_full_format, year,
                                        months[time.month], day );

                        if ( includeTime ) {
                            String clock = timeFormat.format( d );
                            result = result + " " + clock;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * date must not be null, because timeFromDate calls date.getTime() on it.
     */
    public static String formatDate( Context context, Date date,
            boolean includeTime ) {
        Time time = ContactAdapter.timeFromDate( date );

        return ContactAdapter.formatTime( context, time, includeTime );
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View view, ViewGroup parent ) {
        if ( view == null ) {
            // attachToRoot is false so the ListView can add the row itself. The holder goes in the
            // tag, and bindView depends on finding it there.
            view = inflater.inflate( itemLayoutId, parent, false );
            view.setTag( RequestItemHolder.bind( view ) );
        }
        bindView( view, getItem( position ) );
        return view;
    }

    /**
     * BeforeConfirm shows only the agree and refuse region. AfterConfirm shows the delete button
     * and description and hides that region. Any other state, such as null, hides all three.
     */
    private void updateButtons( RequestItemHolder holder,
            ConfirmState confirmState ) {
        if (holder!=null) {
        int deleteVisibility = View.GONE;
        int answerVisibility = View.GONE;

        if ( confirmState==ConfirmState.BeforeConfirm ) {
            deleteVisibility = View.GONE;
            answerVisibility = View.VISIBLE;
        } else if ( confirmState==ConfirmState.AfterConfirm ) {
            deleteVisibility = View.VISIBLE;
            answerVisibility = View.GONE;
        }
            holder.deleteButton.setVisibility( deleteVisibility );
            holder.description.setVisibility( deleteVisibility );
            holder.buttonRegion.setVisibility( answerVisibility );
        }
    }

    enum ConfirmState {
        BeforeConfirm, AfterConfirm
    }

    /**
     * Steps back exactly 24 hours from the current clock. formatTime compares only the calendar
     * fields of the result.
     */
    public static Time yesterday() {
        long millis = System.currentTimeMillis();
        millis -= 24 * 60 * 60 * 1000;

        return timeFromMillis( millis );
    }

    /**
     * view must be a row from getView, since its tag has to be a RequestItemHolder. Each call sets
     * every visibility again, so a recycled row keeps nothing from its previous contact.
     */
    protected void bindView( View view, final Contact contact ) {
        final RequestItemHolder holder = (RequestItemHolder) view.getTag();

        String realDisplayName = contact.getRealDisplayName();
        // With no real display name, the plain display name is shown and the contact id line is
        // hidden. Otherwise both the real name and the contact id show.
        if ( TextUtils.isEmpty( realDisplayName ) ) {
            holder.name.setText( contact.getDisplayName() );
            holder.username.setVisibility( View.GONE );
        } else {
            holder.name.setText( realDisplayName );
            holder.username.setText( contact.getContactId() );
            holder.username.setVisibility( View.VISIBLE );
        }

        // The date line shows only when getLtdt returns a date, formatted without the clock.
        if ( contact.getLtdt() != null ) {
            holder.date.setVisibility( View.VISIBLE );
            holder.date.setText( formatDate( context, contact.getLtdt(), false ) );
        } else {
            holder.date.setVisibility( View.GONE );
        }

        // The listener is set again on every bind, so a recycled row always reports the contact it
        // currently shows.
        holder.deleteButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                if ( itemActionListener != null ) {
                    itemActionListener.onDelete( 0, contact );
                }
            }
        } );

        // status: 0 pending, 1 confirmed, 2 refused, other cancelled
        if ( contact.getStatus() == 0 ) {
            // With ctype 0, a pending contact shows the request text and the delete button. With
            // any other ctype it shows agree and refuse buttons and hides the description.
            if ( contact.getCtype() == 0 ) {
                holder.description
                        .setText( R.string.txt_contact_status_request );
                updateButtons( holder, ConfirmState.AfterConfirm );
            } else {
                // Both answer buttons call onAnswer with index 0 and the same contact, and differ
                // only in the agreed flag: true here, false for refuse.
                holder.agreeButton.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        if ( itemActionListener != null ) {
                            itemActionListener.onAnswer( 0, contact, true );
                        }
                    }
                } );

                holder.refuseButton.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        if ( itemActionListener != null ) {
                            itemActionListener.onAnswer( 0, contact, false );
                        }
                    }
                } );

                updateButtons( holder, ConfirmState.BeforeConfirm );
            }
        } else if ( contact.getStatus() == 1 ) {
            // With ctype 0 a confirmed contact gets an empty description, although the description
            // view stays visible.
            holder.description
                    .setText( contact.getCtype() == 0 ? ""
                            : context
                                    .getString( R.string.txt_contact_status_confirmed ) );
            updateButtons( holder, ConfirmState.AfterConfirm );
        } else if ( contact.getStatus() == 2 ) {
            holder.description.setText( R.string.txt_contact_status_refuse );
            updateButtons( holder, ConfirmState.AfterConfirm );
        } else {
            // Every status other than 0, 1 or 2 falls here.
            holder.description.setText( R.string.txt_contact_status_cancel );
            updateButtons( holder, ConfirmState.AfterConfirm );
        }
    }

}
